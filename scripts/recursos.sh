#!/usr/bin/env bash
# Builds what the Android build tools would: puts each AAR's classes on the class path (target/classes)
# and runs Debian's aapt once over the app's res/ and the AARs' res/, making R.java and the resource apk.
# Called by Maven (pom.xml) in generate-sources, after the AARs are copied into target/aars.
set -euo pipefail
alvo=${1:-target}
raiz=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$alvo/classes" "$alvo/generated-sources/r"
res=() pacotes=()
for arquivo in "$alvo"/aars/*.aar; do
  aar=${arquivo%.aar}/
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$arquivo")
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$alvo/classes" && jar xf "$jar" && rm -rf META-INF)
  done
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && res+=(-S "$aar"res)
  pacote=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
  [ -n "$pacote" ] && pacotes+=("$pacote")
done
extras=$(IFS=:; echo "${pacotes[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$raiz/src/main/AndroidManifest.xml" -S "$raiz/src/main/res" "${res[@]}" \
  --extra-packages "$extras" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$alvo/generated-sources/r" -F "$alvo/resources.ap_"
