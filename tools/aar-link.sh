#!/usr/bin/env bash
# Part of the build (tools/aar/pom.xml, initialize phase). Maven puts no AAR on a class path, and
# no AAR holds the R classes its code reads: this takes each AAR that Maven copied out into a
# folder of its own (app.pom.xml puts its classes.jar on the class paths), then links the app's
# res with the res of every AAR through Debian's aapt, into R.java sources and the resource
# package that Robolectric reads.
set -euo pipefail
aar_dir=$1
root=$2
out=$(dirname "$aar_dir")
framework=/usr/share/android-framework-res/framework-res.apk

for aar in "$aar_dir"/main/*.aar "$aar_dir"/test/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] || (cd "$dir" && mkdir -p empty && jar cf classes.jar -C empty .)
done

# Copies of the libraries' res, in the form aapt 1 reads: no <id name="x"/> element, and no
# android:lStar (API 31), which Debian's framework-res (API 29) lacks.
res_dir="$out/aar-res"
rm -rf "$res_dir" && mkdir -p "$res_dir"
args=() packages=()
for lib in "$aar_dir"/main/*/ "$aar_dir"/test/*/; do
  lib=${lib%/}
  [ -f "$lib/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  [ -d "$lib/res" ] || continue
  copy="$res_dir/$(basename "$lib")"
  cp -r "$lib/res" "$copy"
  find "$copy" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
  args+=(-S "$copy")
done
gen="$out/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.app.mlounge$' | paste -sd: -)
aapt package -f --auto-add-overlay -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${args[@]}" -I "$framework" --extra-packages "$extra" -F "$out/resources.ap_"
