#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aars, puts their classes on the
# class path (Robolectric's own androidx.test AARs on the test class path), and compiles
# src/main/res with every AAR's res through Debian's aapt into TARGET/ddzzs.ap_, generating R for
# the app and for each library package.
# Usage: build/resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
aar_dir=$target/aar
rm -rf "$aar_dir" "$target/generated-sources/r"
mkdir -p "$aar_dir" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$aar_dir/$name"
  dest=$target/classes
  case $name in monitor-*|espresso-*|core-1.*-alpha*|runner-*) dest=$target/test-classes ;; esac
  if [ -f "$aar_dir/$name/classes.jar" ]; then
    unzip -qo "$aar_dir/$name/classes.jar" -d "$dest"
  fi
  case $dest in */test-classes) continue ;; esac
  if [ -d "$aar_dir/$name/res" ]; then
    # aapt v1 knows ids only as <item type="id">, not aapt2's <id name=".."/>.
    { grep -rl '<id name=' "$aar_dir/$name/res" || true; } | xargs -r sed -i 's#<id name=#<item type="id" name=#g'
    res_args+=(-S "$aar_dir/$name/res")
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$aar_dir/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" \
  -F "$target/ddzzs.ap_" \
  -J "$target/generated-sources/r"
