#!/usr/bin/env bash
# Resource step of the Maven build (exec-maven-plugin, generate-sources): unpacks every AAR that
# maven-dependency-plugin copied to target/aar, puts its classes.jar on the class path (unpacked
# into target/classes), links src/main/res with the AARs' res/ through Debian's aapt into R.java
# files and target/resources.ap_, and writes Robolectric's test_config.properties.
# Usage: build/aapt.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
# R holders under the names the sources import; androidx.cardview's R is a source file.
pkgs=(app.shared.promo app.main.core)
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -q -o "$d/classes.jar" -d "$t/classes"
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ] && [ "$p" != androidx.cardview ]; then
      pkgs+=("$p")
    fi
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralroza.callrecorder
EOF
