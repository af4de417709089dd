#!/bin/bash
# Android build steps that Maven runs (generate-sources): unpack the AARs that
# maven-dependency-plugin copied to target/aar, link resources with Debian's aapt, compile R and
# point Robolectric at the resource package, and compile the native engine stand-in.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/gen" "$T/unpacked"

res_args=() packages=resources
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir="$T/unpacked/$name"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    # aapt 1 reads neither <id name=".."/> nor android:lStar (API 31, newer than its framework).
    # core-splashscreen's values-v31 sets API 31 attributes that aapt 1 cannot link: dropped.
    [[ $name == core-splashscreen-* ]] && rm -rf "$dir/res/values-v31"
    find "$dir/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's# android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"/d' {} + 2>/dev/null || true
  fi
  out="$T/classes"
  [[ $name == monitor-* ]] && out="$T/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" --custom-package app --extra-packages "$packages" \
  -J "$T/gen" -F "$T/resources.apk"
# core reads R.styleable.ColorStateListItem_android_lStar: give it the index of its own lStar attr.
sed -i -E 's/(int ColorStateListItem_lStar ?= ?([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\2;/' \
  $(grep -rl ColorStateListItem_lStar "$T/gen")
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=app
EOF

JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$T/libengine.so" stubs/native/engine.c
