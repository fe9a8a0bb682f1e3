#!/usr/bin/env bash
# Unpacks the AndroidX/Play AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes, or target/test-classes for test-only AARs), and runs Debian's aapt to make the R classes
# and the resources apk that Robolectric reads. Called by Maven at generate-sources.
set -euo pipefail
base=$(pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
app=com.jalmenia.english.translator.russianenglishtranslator
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=() pkgs=m.xz.universal
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for a in "$t/aars/$scope"/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || unzip -qo "$j" -d "$out"; fi
    done
    if [ $scope = test ]; then continue; fi
    if [ -d "$d/res" ]; then
      # aapt v1 reads <item type="id"> but not aapt2's <id> tag
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g'
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" --custom-package $app --extra-packages "$pkgs"
# m.xz.universal.R.drawable stands in the first commit's R$drawable.java: drop the generated copy
r=$t/generated-sources/r/m/xz/universal/R.java
awk '/public static final class drawable \{/{skip=1} !skip{print} skip&&/^    \}/{skip=0}' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app
PROPS
