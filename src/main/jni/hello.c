/* libHello, libHello2, libHello3: the liquify push, built with -DWARP_CLASS=Bottom, Top or FACE. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#ifndef WARP_CLASS
#error "build with -DWARP_CLASS=Bottom, Top or FACE"
#endif

#define JNAME2(c, f) Java_com_app_bikini_view_##c##_##f
#define JNAME(c, f) JNAME2(c, f)
#define IS_Bottom 1
#define IS2(c) IS_##c
#define IS(c) IS2(c)

/* Bottom's push belongs to imagepro.WarpView, Top's and FACE's to the screen itself */
#if IS(WARP_CLASS)
#define PUSH Java_com_app_bikini_imagepro_WarpView_warpPhotoFromC
#else
#define PUSH JNAME(WARP_CLASS, warpPhotoFromC)
#endif

/* ARGB at (x, y), bilinear per channel, clamped to the image */
static jint sample(const jint *s, int w, int h, float x, float y) {
	int x0, y0, x1, y1, sh;
	unsigned a, b, c, d, out = 0;
	float fx, fy, v;
	x = x < 0 ? 0 : x > w - 1 ? w - 1 : x;
	y = y < 0 ? 0 : y > h - 1 ? h - 1 : y;
	x0 = x;
	y0 = y;
	x1 = x0 < w - 1 ? x0 + 1 : x0;
	y1 = y0 < h - 1 ? y0 + 1 : y0;
	fx = x - x0;
	fy = y - y0;
	a = s[y0 * w + x0];
	b = s[y0 * w + x1];
	c = s[y1 * w + x0];
	d = s[y1 * w + x1];
	for (sh = 0; sh < 32; sh += 8) {
		v = ((a >> sh & 255) * (1 - fx) + (b >> sh & 255) * fx) * (1 - fy)
			+ ((c >> sh & 255) * (1 - fx) + (d >> sh & 255) * fx) * fy;
		out |= (unsigned) (v + 0.5f) << sh;
	}
	return (jint) out;
}

JNIEXPORT jint JNICALL JNAME(WARP_CLASS, initArray)(JNIEnv *env, jobject obj) {
	return 0;	/* nothing to prepare */
}

/*
 * Pushes the pixels within r of (x1, y1) toward (x2, y2), in place; returns the same array.
 * Each pixel samples from itself minus the drag m weighted by ((r^2-d^2)/(r^2-d^2+|m|^2))^2:
 * near 1 at the centre for short drags, 0 at the rim, and gentle for long drags.
 */
JNIEXPORT jintArray JNICALL PUSH(JNIEnv *env, jobject obj, jintArray px, jint h, jint w,
		jdouble r, jdouble x1, jdouble y1, jdouble x2, jdouble y2) {
	double mx = x2 - x1, my = y2 - y1, r2 = r * r, dx, dy, d2, k;
	int x, y, bx0, by0, bx1, by1;
	jint *src, *row;
	if (mx == 0 && my == 0)
		return px;
	bx0 = fmin(w, fmax(0, floor(x1 - r)));	/* the brush's box, clipped */
	by0 = fmin(h, fmax(0, floor(y1 - r)));
	bx1 = fmax(-1, fmin(w - 1, ceil(x1 + r)));
	by1 = fmax(-1, fmin(h - 1, ceil(y1 + r)));
	if (bx0 > bx1 || by0 > by1)
		return px;
	src = malloc(sizeof(jint) * w * h);
	row = malloc(sizeof(jint) * (bx1 - bx0 + 1));
	if (src && row) {
		(*env)->GetIntArrayRegion(env, px, 0, w * h, src);
		for (y = by0; y <= by1; y++) {
			for (x = bx0; x <= bx1; x++) {
				dx = x - x1;
				dy = y - y1;
				d2 = dx * dx + dy * dy;
				if (d2 < r2) {
					k = (r2 - d2) / (r2 - d2 + mx * mx + my * my);
					row[x - bx0] = sample(src, w, h, x - k * k * mx, y - k * k * my);
				} else {
					row[x - bx0] = src[y * w + x];
				}
			}
			(*env)->SetIntArrayRegion(env, px, y * w + bx0, bx1 - bx0 + 1, row);
		}
	}
	free(src);
	free(row);
	return px;
}
