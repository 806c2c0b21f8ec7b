#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support library's AARs that
# copy-dependencies left in target/aar/<scope>, puts their classes on the class
# paths (test scope on the tests' only), then has Debian's aapt write R and the
# resource apk that Robolectric loads (src/test/resources/com/android/tools).
set -e
cd target
for aar in aar/*/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case $aar in aar/test/*) classes=test-classes ;; *) classes=classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -A ../src/main/assets \
    -S ../src/main/res \
    -S aar/compile/com.android.support.appcompat-v7-28.0.0/res \
    -S aar/compile/com.android.support.coordinatorlayout-28.0.0/res \
    -S aar/compile/com.android.support.support-compat-28.0.0/res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
    -J generated-sources/r -F resources.ap_
