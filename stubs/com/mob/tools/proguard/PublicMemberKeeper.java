// Stand-in for the platform tools' (MobSDK) marker of classes whose public members obfuscation keeps.
package com.mob.tools.proguard;

public interface PublicMemberKeeper {
}
