#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support AARs that Maven copied into target/aar and
# target/test-aar (Maven puts no AAR on a class path), and makes R and the binary resources with aapt.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/aar-classes $t/test-aar-classes
mkdir -p $t/aar-classes $t/test-aar-classes $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for dir in aar test-aar; do
  out=$t/aar-classes; [[ $dir == test-aar ]] && out=$t/test-aar-classes
  for a in $t/$dir/*.aar; do
    x=$t/aar-x/$dir/$(basename "$a" .aar); mkdir -p "$x"; unzip -qo "$a" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d $out -x 'META-INF/*'; done
    if [[ $dir == aar && -n "$(ls -A "$x/res" 2>/dev/null)" ]]; then
      res+=(-S "$x/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
# kotlinc reads the AAR classes from their own folder; javac and surefire from target/classes.
cp -r $t/aar-classes/. $t/classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<E
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.veldarex.factorio
E
