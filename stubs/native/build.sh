#!/bin/bash
# Builds the stand-ins of the native game libraries: every stubs/native/<lib>/*.c becomes lib<lib>.so in $1.
set -e
out="$1"; here="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
for dir in "$here"/*/; do
  lib="$(basename "$dir")"
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -I"$here" -o "$out/lib$lib.so" "$dir"*.c
done
