#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied into target/aar (their
# classes.jar onto the class paths: the support library into target/classes, androidx.test into
# target/test-classes) and links the app's resources with theirs through Debian's aapt into
# target/generated-sources/r (R.java) and target/resources.ap_ (read by Robolectric); then compiles
# the native stand-in of stubs/native into target/native (java.library.path of the tests and start).
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
java_home=$2
t=target
rm -rf $t/aar-unpacked
mkdir -p $t/aar-unpacked $t/classes $t/test-classes $t/generated-sources/r
res=()
packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  unzip -qo "$aar" -d "$dir"
  case $name in
    androidx.test*) classes=$t/test-classes ;;
    *) classes=$t/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_

mkdir -p $t/native
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  stubs/native/vidcommonone.c -o $t/native/libvidcommonone.so
