#!/usr/bin/env bash
# Makes R.java and the resource package (target/resources.ap_) with Debian's aapt, and puts the classes of the
# androidx AARs on the class path. Usage: android-res.sh BASEDIR [FRAMEWORK_APK]
set -euo pipefail
base=$1
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
target=$base/target
gen=$target/generated-sources/r
rm -rf "$gen" "$target/aar-x"
mkdir -p "$gen" "$target/aar-x" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
unpack() { # $1 = folder of AARs, $2 = class folder
	[ -d "$1" ] || return 0
	for aar in "$1"/*.aar; do
		[ -e "$aar" ] || continue
		name=$(basename "$aar" .aar)
		dir=$target/aar-x/$name
		[ -d "$dir" ] && continue
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
		done
		if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
				-e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
				-e '/<attr name="android:lStar"\/>/d' {} +
			res_args+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
	"${res_args[@]}" "${assets[@]}" -I "$framework" "${extra[@]}" -J "$gen" -F "$target/resources.ap_"

core_r=$gen/androidx/core/R.java
if [ -f "$core_r" ]; then
	sed -i -E 's/^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1\n public static final int ColorStateListItem_android_lStar = \3;/' "$core_r"
fi
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
