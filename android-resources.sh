#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR dependencies that Maven resolved, runs Debian's
# aapt over the app and library resources (R classes and target/resources.ap_), and writes the
# config that tells Robolectric where those resources are.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() libs=()
for scope in runtime test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  for aar in $(tr ':' ' ' < "$t/aars-$scope.txt"); do
    dir=$t/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
      done
    fi
    [ $scope = test ] && continue
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      res+=(-S "$dir/res")
      libs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
extra=$(printf '%s\n' "${libs[@]}" | sort -u | grep -vx -e androidx.lifecycle.viewmodel.savedstate -e com.talmelia.urlshortener | paste -sd:)
# Assets plus the fonts the code names, as copies of DejaVu (fonts-dejavu-core and -extra).
rm -rf "$t/assets" && cp -r src/main/assets "$t/assets" && mkdir -p "$t/assets/fonts"
dejavu=/usr/share/fonts/truetype/dejavu
cp $dejavu/DejaVuSans.ttf "$t/assets/fonts/Signika-Regular.ttf"
cp $dejavu/DejaVuSans-ExtraLight.ttf "$t/assets/fonts/Signika-Light.ttf"
cp $dejavu/DejaVuSans-Bold.ttf "$t/assets/fonts/Signika-SemiBold.ttf"
cp $dejavu/DejaVuSans.ttf "$t/assets/fonts/icon_ixtadex.ttf"
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package "$pkg" --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The committed androidx/cardview/R.java is left out of javac (pom.xml), and so would this copy be.
javac -d "$t/classes" "$t/generated-sources/r/androidx/cardview/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=$pkg
CONF
