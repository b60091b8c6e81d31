#!/usr/bin/env bash
# Makes what the Android Gradle plugin would make, for Maven (see pom.xml):
#  - the classes of each .aar (copied to target/aar by maven-dependency-plugin) unzipped into
#    target/classes, test-only ones into target/test-classes;
#  - R classes of the app and every library, and target/resources.ap_, by Debian's aapt
#    (the app's generated R.java is dropped: the committed one stands, res/values/public.xml keeps its ids);
#  - com/android/tools/test_config.properties, by which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # aar, destination
  local tmp; tmp=$(mktemp -d)
  unzip -qq -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" || [ $? -eq 11 ]
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$2" || [ $? -eq 11 ]
  done
  rm -rf "$tmp"
}

mkdir -p $T/classes $T/test-classes
if [ ! -f $T/aar/.unpacked ]; then
  for aar in $T/aar/main/*.aar; do unpack_classes "$aar" $T/classes; done
  for aar in $T/aar/all/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack_classes "$aar" $T/test-classes
  done
  touch $T/aar/.unpacked
fi

if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_)" ]; then
  rm -rf $T/aar-res $T/generated-sources/r
  mkdir -p $T/aar-res $T/generated-sources/r
  res_dirs=() packages=()
  for aar in $T/aar/main/*.aar; do
    dir=$T/aar-res/$(basename "$aar" .aar)
    unzip -qq -o "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || [ $? -eq 11 ]
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$dir/res" ]; then
      # aapt v1 and the API 29 framework-res: no android:lStar (API 31), ids declared as items
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      find "$dir/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' {} +
      res_dirs+=(-S "$dir/res")
    fi
  done
  # framework-res here is API 29, which has no android:dataExtractionRules (API 31): aapt gets a copy without it
  mkdir -p $T/aapt && sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M $T/aapt/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
  rm -f $T/generated-sources/r/com/example/abiptvplayer/R.java
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.abiptvplayer
PROPS
