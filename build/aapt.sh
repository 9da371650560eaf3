#!/bin/bash
# Puts the unpacked AARs' classes on the class path and links all resources with Debian's aapt:
# R classes for the app, the packages whose R the sources lack and the libraries' own packages,
# and a resource APK for Robolectric.  $1 = the build directory.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # $1 aar dir, $2 destination
  for j in $(find "$1" -name classes.jar -o -path '*/libs/*.jar' | sort); do
    (cd "$2" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
}
for a in $(find "$T/aar" "$T/aar-test" -name '*.aar' 2>/dev/null); do
  [ -d "${a%.aar}" ] || unzip -q -o "$a" -d "${a%.aar}"
done
stamp="$T/aar/.unpacked"
if [ ! -f "$stamp" ]; then unpack "$T/aar" "$T/classes"; [ -d "$T/aar-test" ] && unpack "$T/aar-test" "$T/test-classes"; touch "$stamp"; fi
RES=(-S "$B/src/main/res")
PKGS=(com.draralio.sdk.ui com.galvetor.moduleshort com.alibaba.security.biometrics.facelivenesssdk com.alibaba.security.rp)
for m in $(find "$T/aar" -name AndroidManifest.xml | sort); do
  d="$(dirname "$m")"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
  fi
done
EXTRA="$(IFS=:; echo "${PKGS[*]}")"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  "${RES[@]}" -I "$FW" --extra-packages "$EXTRA" -F "$T/resources.ap_"
bash "$B/build/native.sh" "$T"
