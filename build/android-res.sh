#!/usr/bin/env bash
# Stages the sources (src/main/java minus build/left-out.txt) into target/staged-src,
# unpacks every AAR that Maven resolved, puts its classes on the class path
# (main AARs -> target/classes, test-only AARs -> target/test-classes),
# and compiles the app's res/ together with all AAR res/ with aapt (v1),
# producing R.java for the app package and every library package, a resource
# APK and com/android/tools/test_config.properties for Robolectric.
# usage: android-res.sh <project basedir> <build dir (target)> [left-out list]
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APPRES=$BASE/src/main/res
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: need Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; }

AARS=$OUT/aars; GEN=$OUT/generated-sources/r; TRES=$OUT/generated-test-resources/robolectric
mkdir -p "$AARS" "$OUT/classes" "$OUT/test-classes" "$TRES/com/android/tools"
rm -rf "$GEN"; mkdir -p "$GEN"

# stage the sources: src/main/java minus the files build/left-out.txt names (one path a line,
# relative to src/main/java; '#' starts a comment). The compilers read target/staged-src.
STAGE=$OUT/staged-src
rm -rf "$STAGE"; mkdir -p "$STAGE"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "${3:-$BASE/build/left-out.txt}" | grep -v '^$' > "$OUT/left-out.list" || true
cp -a "$BASE/src/main/java/." "$STAGE/"
while read -r f; do rm -f "$STAGE/$f"; done < "$OUT/left-out.list"

# the dependency plugin wrote class-path style lists (':'-separated) of the .aar files
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t MAIN < <(read_list "$OUT/aar-main.txt")
mapfile -t ALL  < <(read_list "$OUT/aar-test.txt")

# aapt v1 (Debian) rejects some aapt2-era syntax in AAR res/; each fix keeps the resource:
#  1. res dirs for API > 29 (material 1.6.0 color-v31/, values-v31/ -> @android:color/system_*):
#     the API 29 framework-res lacks what they reference -> dropped (base-API variants remain)
#  2. <id name="x"/> in values (lifecycle-runtime/-viewmodel 2.6.2, savedstate 1.2.1)
#     "Found tag id where item is expected" -> <item type="id" name="x"/>
#  3. <dimen name="x">30%</dimen> (material 1.6.0) "Fraction types not allowed"
#     -> <item type="dimen" format="fraction" name="x">30%</item>
#  4. <attr name="android:translationX" format="dimension"/> in a declare-styleable
#     (constraintlayout 2.1.4 and 2.2.1) "Attribute ... has already been defined" -> format dropped
#  5. layouts referring to an id before its "@+id/" (material 1.6.0 timepicker/clock layouts)
#     "No resource found that matches the given name" -> "@id/x" rewritten to "@+id/x"
#  6. <attr name="android:lStar"/> in core 1.8.0's ColorStateListItem styleable (an API 31 attr)
#     "No resource found that matches the given name" -> dropped; the R field core reads is
#     added after aapt (below)
fixup_res() {
  local f
  [ -d "$1/res" ] || return 0
  for f in "$1"/res/*-v[0-9]*; do
    [[ "$f" =~ -v([0-9]+)(-|$) ]] && (( BASH_REMATCH[1] > ${MAX_API:-29} )) && rm -rf "$f"
  done
  for f in "$1"/res/values*/*.xml; do
    [ -f "$f" ] || continue
    perl -0pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      s{<attr\b[^>]*>}{ my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge;
      s{\s*<attr\s+name="android:lStar"\s*/>}{}g;
    ' "$f"
  done
  for f in "$1"/res/layout*/*.xml; do
    [ -f "$f" ] && perl -pi -e 's{="\@id/}{="\@+id/}g' "$f"
  done
  return 0
}
# (unpacked AARs are cached by a stamp: after editing fixup_res, rm -rf target/aars)
unpack() {  # $1 = .aar -> prints unpack dir
  local aar=$1 d
  # named after the group's last part too: play core-1.9.0.aar and androidx core-1.9.0.aar differ
  d=$AARS/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; fixup_res "$d"; touch "$d/.stamp"
  fi
  echo "$d"
}
classes_into() {  # $1 = unpacked aar dir, $2 = class output dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
  done
  return 0
}

RES_ARGS=(); PKGS=()
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
declare -A ISMAIN=()
for aar in "${MAIN[@]}"; do
  ISMAIN[$aar]=1
  d=$(unpack "$aar")
  classes_into "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
done
for aar in "${ALL[@]}"; do      # test-scope AARs (androidx.test:monitor, espresso-idling-resource...)
  [ -n "${ISMAIN[$aar]:-}" ] && continue
  d=$(unpack "$aar")
  classes_into "$d" "$OUT/test-classes"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# app res first: with several -S, aapt gives the leftmost directory precedence
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$APPRES" "${RES_ARGS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

# core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar (on API 31+
# only, via hasValue/getFloat), which fix 6 took out of the styleable: it gets the index of core's
# own lStar attr, so both branches read app:lStar (android:lStar in a colour item is not read)
CORE_R=$GEN/androidx/core/R.java
if [ -f "$CORE_R" ]; then
  perl -pi -e 's{^(\s*)public static final int ColorStateListItem_lStar = (\d+);}{$&\n$1public static final int ColorStateListItem_android_lStar = $2;}' "$CORE_R"
  grep -q 'ColorStateListItem_android_lStar' "$CORE_R" || { echo "android-res.sh: no ColorStateListItem_lStar in $CORE_R" >&2; exit 1; }
fi

cat > "$TRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: ${#MAIN[@]} main AARs, $(( ${#ALL[@]} - ${#MAIN[@]} )) test-only AARs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
