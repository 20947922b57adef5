#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go into target/classes, and
# Debian's aapt makes R (compiled there too) and the resource table that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p $t/classes $t/r $t/test-classes/com/android/tools
res= pkgs=
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
  [ ! -d $d/res ] || res="$res -S $d/res"
  [ ! -s $d/R.txt ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -F $t/resources.ap_ -J $t/r
javac -nowarn -d $t/classes $(find $t/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=tv.kb.syria\n' \
  $t/resources.ap_ $PWD/src/main/AndroidManifest.xml $PWD/src/main/assets > $t/test-classes/com/android/tools/test_config.properties
