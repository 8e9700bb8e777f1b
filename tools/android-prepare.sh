#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml, exec-maven-plugin): the Android steps Maven has no plugin for.
#  1. unpacks the AARs that the dependency plugin copied to target/deps (app) and target/tdeps (tests) and puts
#     their classes on the app's and the tests' class paths;
#  2. compiles src/main/res with every AAR's res/ and src/main/assets into target/resources.ap_ with Debian's
#     aapt, writing an R class for the manifest's package, each AAR package and each package in $1;
#  3. copies src/main/java, less the files listed in $2 (kept out of the build), to target/src.
set -e
packages=$1
excluded=$2
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/gen

unpack() { # aar, classes folder
  local n; n=$(basename "$1" .aar)
  [ -d $T/aar/$n ] && return 1
  mkdir -p $T/aar/$n
  unzip -q -o "$1" -d $T/aar/$n
  for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
fresh=0
for f in $T/deps/*.aar; do unpack "$f" $T/classes && fresh=1; done
for f in $T/tdeps/*.aar; do unpack "$f" $T/test-classes || true; done
[ $fresh = 1 ] && python3 tools/fixres.py $T/aar

res=""; extra="$packages"
for f in $T/deps/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && extra="$extra:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m -J $T/gen -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$extra" -F $T/resources.ap_

rm -rf $T/src
cp -r src/main/java $T/src
for f in $excluded; do rm "$T/src/$f"; done
