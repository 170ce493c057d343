#!/usr/bin/env bash
# Maven's generate-sources step: puts the AARs' classes on the class paths, makes them digestible
# for Debian's aapt v1, builds assets/bible.db from src/main/data/bible.sql, and runs aapt for R.java and
# the resource apk that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="${1:-$base/target}"
x="$t/aar-x"
mkdir -p "$x" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/device/data/data/south.africa.bible/databases"
res_args=()
packages=()
for scope in compile runtime test; do
  [ -d "$t/aar/$scope" ] || continue
  out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
  for aar in "$t/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    d="$x/$name"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
      if [ -d "$d/res" ]; then
        rm -rf "$d"/res/*-v3[0-9]*
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
        find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
          's{(<declare-styleable.*?</declare-styleable>)}{my $s=$1; $s =~ s{<attr\b[^>]*name="android:[^"]*"[^>]*>}{my $a=$&; $a =~ s/\s+format="[^"]*"//; $a}ge; $s}gse' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    fi
    [ "$scope" = test ] && continue
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
rm -rf "$t/assets" && mkdir -p "$t/assets"
cp -r "$base/src/main/assets/." "$t/assets/" 2>/dev/null || true
rm -f "$t/assets/bible.db" && sqlite3 "$t/assets/bible.db" < "$base/src/main/data/bible.sql"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$t/assets" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
