#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs Maven copied to target/aar (classes into
# target/classes), writes the levels ang1..ang1900 from src/main/levels, and runs Debian's aapt
# to make R for the app and the AARs' packages and the resource file Robolectric loads.
set -euo pipefail
t=target
rm -rf $t/aar-unpacked $t/generated-res $t/generated-sources/r
mkdir -p $t/classes $t/generated-res/raw $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res -S $t/generated-res)
pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # Debian's aapt refuses <id name="x"/> in values.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# Level n takes the committed levels in turn: 11x11 ones up to 1000, 13x13 ones above.
small=(src/main/levels/11/*.csv)
large=(src/main/levels/13/*.csv)
for n in $(seq 1 1900); do
  if [ "$n" -le 1000 ]; then f=${small[$(( (n - 1) % ${#small[@]} ))]}; else f=${large[$(( (n - 1) % ${#large[@]} ))]}; fi
  cp "$f" $t/generated-res/raw/ang$n.csv
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.beltatix.lexomageia
PROPS
