#!/bin/bash
# Takes classes.jar, libs/*.jar, res/ and the manifest out of each AAR that copy-dependencies put in
# target/aar-files: the jars' classes go to target/classes, the rest to target/aar/<artifactId>/ for aapt.
set -e
cd "$(dirname "$0")/target"
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" || [ $? = 11 ]
  # Debian's aapt knows <item type="id"/>, not the newer <id/>
  [ -d "$d/res" ] && grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/'
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x META-INF/MANIFEST.MF -d classes
  done
  touch "$d"
done
