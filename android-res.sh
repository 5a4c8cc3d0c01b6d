#!/usr/bin/env bash
# Called by pom.xml (generate-sources): Maven puts no AAR on a class path, so this unpacks each
# AAR that copy-dependencies left in target/aar-files, puts its classes.jar on the class path
# (target/classes; androidx.test's monitor on the test class path), and links src/main/res with every
# AAR's res/ through Debian's aapt: R.java for the app and each AAR's package, and the resource
# APK that Robolectric loads.
set -e
target=$1
cd "$(dirname "$0")"
res=() pkgs=()
for f in "$target"/aar-files/*.aar; do
  d="$target/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    case "$d" in */androidx.test.*) out=test-classes ;; *) out=classes ;; esac
    mkdir -p "$target/$out"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/$out" -x 'META-INF/*' || [ $? = 11 ]
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$target/generated-sources/r" src/main/assets
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.peltevia.yicihuiyou
END
