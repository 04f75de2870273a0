#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources; $1 = ${project.build.directory}.
# For every AAR that maven-dependency-plugin copied to target/aar (compile and test scope):
#   classes.jar and libs/*.jar -> unzipped into target/classes (so on compile + test class paths)
#   res/                       -> one more aapt -S dir (overlay)
#   manifest package           -> one more --extra-packages entry (its code reads <pkg>.R at run time)
# Then aapt writes R.java for all packages and target/aapt/resources.ap_ for Robolectric.
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T=${1:-$BASE/target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "aar-prep: needs aapt and $FW: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
x() {  # unzip $1 into $2 (JDK's jar tool if unzip is not installed)
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi
}
rm -rf "$T/aar-x" "$T/aapt" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/aapt" "$T/generated-sources/aapt" "$T/classes"
S=(-S "$BASE/src/main/res")
PKGS=(moo.locker)                      # second R package of the app, same ids
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${S[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"
