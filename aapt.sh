#!/bin/bash
# Called by Maven in generate-sources: AAR classes -> target/(test-)classes, aapt -> R.java + app.ap_, Robolectric test_config.
set -euo pipefail
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for a in $T/aar/*/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
# aapt v1 fix-ups: aapt2-only <id name=".."/> tags, format= on android: attrs in declare-styleable,
# and forward @id/ references in layouts (aapt2 accepts them, aapt v1 wants @+id/)
find $T/aar -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
find $T/aar -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g;
  s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
res=(-S src/main/res); pkgs=()
for d in $T/aar/main/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for d in $T/aar/test/*/; do [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.welvanor.clipsaz
P
