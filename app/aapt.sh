#!/bin/bash
# Links src/main/res with the resources of the AARs that libs/ took apart, with Debian's aapt:
# R for the app and for each library package that has resources, and the resource package
# that Robolectric loads (named in target/test-config/com/android/tools/test_config.properties).
set -e
app=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$app/.." && pwd)
out=${1:-$app/target}
res=(-S "$top/src/main/res")
# the code also reads the app's resources through these packages' R
pkgs=:com.evernote.android.multishotcamera:com.bun.miitmdid
for d in "$top"/libs/target/aar/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "${pkgs#:}"
cat > "$out/test-config/com/android/tools/test_config.properties" <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.obnevio.eldaren
END
