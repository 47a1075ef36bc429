#!/usr/bin/env bash
# Called by Maven (generate-sources): puts every AAR's classes into one folder, compiles the app's
# and the AARs' resources with Debian's aapt into R.java files and target/resources.ap_, and tells
# Robolectric where they are. $1 is the build folder, $2 the list of AAR files.
set -euo pipefail
target=$1; aars=$(tr ':' ' ' < "$2")
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar-classes" "$target/aar-res" "$target/aar-assets" "$target/generated-sources/r"
mkdir -p "$target/aar-classes" "$target/aar-res" "$target/aar-assets" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(); packages=()
n=0
for aar in $aars; do
  n=$((n + 1)); work="$target/aar-res/$n"; mkdir -p "$work"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$work" 2>/dev/null || true
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true
  done
  [ -d "$work/assets" ] && cp -r "$work/assets/." "$target/aar-assets/"
  if [ -s "$work/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$work/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  if [ -d "$work/res" ]; then
    # aapt 10 cannot read resources of API 30 and above, android:lStar, or aapt2's <id name=.../>.
    find "$work/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$work/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$work/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$target/aar-assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brimedor.musawocare
EOF
