#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and compiles the app's resources with theirs
# through Debian's aapt (packages aapt and android-framework-res). Run by Maven (pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aars
gen=target/generated-sources/r
mkdir -p target/classes target/test-aar-classes "$gen"
res_args=()
packages=()
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  # androidx.test's AARs come with Robolectric and are needed by the tests alone (pom.xml adds
  # their folder to the tests' class path).
  case "$aar" in */monitor-*|*/espresso-*) out=target/test-aar-classes ;; *) out=target/classes ;; esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out"
  [ "$out" = target/test-aar-classes ] && continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$extra" -J "$gen" -F target/app.ap_
# The committed R.java is the app's own; aapt's copy of it is not compiled.
rm -f "$gen/in/syrevex/dcemojifree/R.java"
