#!/usr/bin/env bash
# Builds the app's JNI libraries with gcc: libMergeH264AndAdpcm.so from src/main/jni and libffmpeg.so,
# which has no code of its own and only pulls in Debian's libavcodec, libavutil and libswscale.
# Usage: build-native.sh BASEDIR [OUTDIR]   (OUTDIR defaults to BASEDIR/target/native)
set -euo pipefail
base=${1:-.}
out=${2:-$base/target/native}
if [ -n "${JAVA_HOME:-}" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
	jdk=$JAVA_HOME
else
	jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$jdk/include/jni.h" ] || { echo "build-native.sh: no jni.h under $jdk/include" >&2; exit 1; }
mkdir -p "$out"
libs=(-lavcodec -lswscale -lavutil)
gcc -shared -fPIC -o "$out/libffmpeg.so" -x c /dev/null -Wl,--no-as-needed "${libs[@]}"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libMergeH264AndAdpcm.so" \
	"$base"/src/main/jni/*.c -Wl,--no-undefined "${libs[@]}"
