#!/bin/sh
# Rebuilds the test libraries on an aarch64 Debian machine (gcc 12, binutils with the x86_64
# cross tools, llvm-mc); the tests only read the results. obj/ holds the unstripped libraries,
# libs/ their stripped copies.
set -e
cd "$(dirname "$0")"
GCC="gcc -gdwarf-4 -O2 -shared -fPIC -nostdlib -fno-asynchronous-unwind-tables -fno-ident -fdebug-prefix-map=$PWD=."
LD="-Wl,-z,max-page-size=4096,-z,norelro,--build-id=none,--hash-style=gnu"
mkdir -p obj/local/arm64-v8a obj/local/armeabi-v7a obj/local/x86_64 libs/arm64-v8a \
    libs/armeabi-v7a libs/x86_64
$GCC $LD -o obj/local/arm64-v8a/libfoo.so foo.c
# ELF32 big-endian, with a base address selection entry put first in .debug_ranges.
$GCC -mabi=ilp32 -mbig-endian -S -o ilp32be.s foo.c
sed -i -e '/^\.Ldebug_ranges0:/a\	.4byte	0xffffffff\n	.4byte	.LBB4' \
    -e '/^\.Ldebug_ranges0:/,/debug_line/s/-\.Ltext0/-.LBB4/' ilp32be.s
$GCC -mabi=ilp32 -mbig-endian $LD -o obj/local/arm64-v8a/libilp32be.so ilp32be.s
rm ilp32be.s
# ARMv7 without debug data; bare_thumb is Thumb code.
llvm-mc -triple=armv7a-linux-androideabi -filetype=obj -o arm.o arm.s
ld -m armelf_linux_eabi -shared -z max-page-size=4096 -z norelro --build-id=none --hash-style=gnu \
    -o obj/local/armeabi-v7a/libfoo.so arm.o
rm arm.o
# x86_64 with the debug data GNU as writes (DW_FORM_udata high pc).
x86_64-linux-gnu-as --gdwarf-4 --debug-prefix-map=$PWD=. -o x86_64.o x86_64.s
x86_64-linux-gnu-ld.bfd -shared -z max-page-size=4096 -z noseparate-code -z norelro --build-id=none \
    --hash-style=gnu -o obj/local/x86_64/libfoo.so x86_64.o
rm x86_64.o
x86_64-linux-gnu-strip -o libs/x86_64/libfoo.so obj/local/x86_64/libfoo.so
for lib in arm64-v8a/libfoo.so arm64-v8a/libilp32be.so armeabi-v7a/libfoo.so; do
    strip -o libs/$lib obj/local/$lib
done
