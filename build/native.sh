#!/bin/bash
# Builds the native stand-ins of the call SDK (stubs/native) with gcc into $1/native, which the
# tests and examples put on java.library.path.  $1 = the build directory.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
JH="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$T/native"
# one library under both names
if [ ! -f "$T/native/libRongCallLib.so" ] || [ "$B/stubs/native/rtc_engine.c" -nt "$T/native/libRongCallLib.so" ]; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$B/stubs/native/rtc_engine.c" -o "$T/native/lib_RongRTC_so.so"
  cp "$T/native/lib_RongRTC_so.so" "$T/native/libRongCallLib.so"
fi
