#!/usr/bin/env bash
# Unpacks the AARs (target/aar/*.aar), puts their classes in target/classes, where Maven's class paths reach them
# (it puts no AAR on one), and links the app's resources with theirs through Debian's aapt: writes R.java for
# the app and for every library package, the resource package, and the test_config.properties through which
# Robolectric finds that package.
set -euo pipefail
cd "$(dirname "$0")/.."
aar=target/aar gen=target/generated-sources/r apk=target/resources.ap_
res=() packages=()
mkdir -p target/classes
for file in "$aar"/*.aar; do
  dir=${file%.aar}
  if [ ! -e "$dir/AndroidManifest.xml" ]; then
    unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$dir.tmp" || [ $? = 11 ] # 11: it has no res/
    unzip -qoDD "$dir.tmp/classes.jar" -x 'META-INF/*' -d target/classes
    rm -rf "$dir" && mv "$dir.tmp" "$dir"
  fi
  [ -d "$dir/res" ] || continue
  # aapt (v1) reads these AAR resources only after three rewrites.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res+=(-S "$dir/res")
  packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
chmod -R u+rwX,go+rX target/classes # some jars store entries with no permissions
mkdir -p "$gen" target/test-classes/com/android/tools
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -F "$apk"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$PWD/$apk" \
  "$PWD/src/main/AndroidManifest.xml" jp.co.gartalio.githubcontributions > target/test-classes/com/android/tools/test_config.properties
