#!/usr/bin/env bash
# Android's resource step for Maven: Debian's aapt makes R for the app and for each library package
# from src/main/res and the res/ of every unpacked AAR, and the resource apk that Robolectric
# loads; each AAR's classes go where javac and the tests find them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}  # Maven's build folder
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" src/main/assets

# unzip answers 11 for a jar that holds nothing but META-INF
classes() { unzip -qo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }

res=() pkgs=()
for a in $(find "$t/aar" "$t/test-aar" -name '*.aar'); do
  d=${a%.aar}; [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
done
for m in $(find "$t/aar" -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || classes "$j" "$t/classes"; done
done
for j in $(find "$t/test-aar" -name '*.jar'); do classes "$j" "$t/test-classes"; done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$fw" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$t" && pwd)/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brinedor.wallpaperkeyboard
PROPS
