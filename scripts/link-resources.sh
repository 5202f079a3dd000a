#!/bin/bash
# Unpacks the AARs Maven copied to target/aar-files, puts their classes into target/classes,
# compiles the app's and the libraries' Android resources with aapt2 and links them into
# target/resources.ap_ (the resource apk Robolectric reads, with the app's and libraries' assets) and R.java for every package.
# Called by Maven (antrun, generate-sources); needs Debian's aapt and android-framework-res.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OUT=target/aapt
rm -rf "$OUT" target/generated-sources/r
mkdir -p "$OUT" target/generated-sources/r target/classes target/aars
for file in target/aar-files/*.aar; do
  aar=target/aars/$(basename "$file" .aar)
  if [ ! -d "$aar" ]; then
    unzip -q -o "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
  fi
done
links=()
packages=()
support=()
others=()
assets=(-A src/main/assets)
for aar in target/aars/*/; do
  name=$(basename "$aar")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages+=("$package")
  [ -d "$aar/assets" ] && assets+=(-A "$aar/assets")
  # The support library's attrs clash with androidx appcompat's: its packages get R, not its res
  # (but for the drawables androidx lacks, below).
  case "$package" in android.support.*|android.arch.*) support+=("$aar"); continue ;; esac
  others+=("$aar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    aapt2 compile --dir "$aar/res" -o "$OUT/$name.zip"
    links+=(-R "$OUT/$name.zip")
  fi
done
# Support drawables no other library has (appcompat-v7's dark/light text select handles, which its
# AppCompatDrawableManager reads through its R when material-dialogs draws a list row).
find "${others[@]}" src/main/res -path '*/drawable*' -type f | sed 's|.*/||; s|\..*||' | sort -u > "$OUT/names"
for aar in "${support[@]}"; do
  for file in "$aar"res/drawable*/*; do
    [ -f "$file" ] || continue
    folder=$OUT/support-res/$(basename "$(dirname "$file")")
    name=$(basename "$file"); name=${name%%.*}
    grep -qx "$name" "$OUT/names" || { mkdir -p "$folder" && cp "$file" "$folder/"; }
  done
done
if [ -d "$OUT/support-res" ]; then
  aapt2 compile --dir "$OUT/support-res" -o "$OUT/support.zip"
  links+=(-R "$OUT/support.zip")
fi
aapt2 compile --dir src/main/res -o "$OUT/app.zip"
links+=(-R "$OUT/app.zip")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.jalnetix.jalnetix | paste -sd:)
aapt2 link -o target/resources.ap_ -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${links[@]}" "${assets[@]}" --auto-add-overlay --java target/generated-sources/r --extra-packages "$extra"
