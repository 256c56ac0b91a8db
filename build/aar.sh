#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/, puts their classes on the class path, and makes
# R and the resource APK for Robolectric with Debian's aapt from the app's res and the libraries' res.
set -euo pipefail
t=target
unpack() { # unpack AAR-folder classes-folder unpack-folder
  for f in "$t/$1"/*.aar; do
    d=$t/$3/$(basename "$f" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$t/$2"; fi; done
  done
}
unpack aar-files classes aar
# aapt v1 rejects <id name=""/>, format on android: attrs, and forward @id/ references in layouts
find $t/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
find $t/aar -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
res=() pkgs=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2) && pkgs+=("$p")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
unpack test-aar-files test-classes test-aar
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.daldedor.digitalgunluk\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
