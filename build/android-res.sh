#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts (see README):
#  1. links the sources that are in the build into target/src-included (the pom's exclusion list
#     names those that are not yet);
#  2. unzips every AAR that Maven copied, puts its classes into target/classes (test AARs into
#     target/test-classes), and rewrites the three aapt2-only syntaxes that aapt v1 refuses;
#  3. runs aapt: R.java for the app package and every --extra-packages name, and the resource
#     table target/app-resources.ap_ that Robolectric reads.
# Usage: android-res.sh <basedir> <target dir> <app package> <extra R packages, ':'-separated> <excluded sources>
set -euo pipefail
base=$1; target=$2; pkg=$3; extra=$4; excluded=$5
fw=/usr/share/android-framework-res/framework-res.apk

# 1. the sources in the build
src="$target/src-included"
rm -rf "$src"; mkdir -p "$src"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  skip=
  while read -r pattern; do
    pattern=$(echo "$pattern" | tr -d '[:space:]')
    [ -n "$pattern" ] || continue
    case "$f" in "$pattern"*) skip=1; break;; esac
  done <<< "$excluded"
  [ -n "$skip" ] && continue
  mkdir -p "$src/$(dirname "$f")"
  ln -s "$base/src/main/java/$f" "$src/$f"
done
for extra_dir in "$base/stubs/app"; do
  [ -d "$extra_dir" ] || continue
  (cd "$extra_dir" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
    mkdir -p "$src/$(dirname "$f")"; ln -sf "$extra_dir/$f" "$src/$f"
  done
done

# 2. the AARs
unpack() {  # <aar dir> <classes dir> <unzip dir>
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$3/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*.kotlin_module' >/dev/null 2>&1 || true
      done
      rm -f "$2/META-INF/MANIFEST.MF"
      if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
          s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
          s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
          s{<attr format="[^"]*" (name="android:[^"]+")}{<attr $1}g;
          s{"\@id/}{"\@+id/}g if $ARGV =~ m{/layout};'
      fi
    fi
  done
}
unpack "$target/aar-files" "$target/classes" "$target/aar"
unpack "$target/aar-test-files" "$target/test-classes" "$target/aar-test"

# 3. aapt
res_args=(-S "$base/src/main/res")
packages=$extra
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    res_args+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages="$packages:$p"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${res_args[@]}" "${assets[@]}" --custom-package "$pkg" --extra-packages "${packages#:}" \
  -J "$target/generated-sources/r" -F "$target/app-resources.ap_"
