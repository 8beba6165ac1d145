/* libWARPER: the grow, shrink and translate warps behind utils.Warper. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define STEP 0.1f	/* strength of one grow or shrink step */

typedef struct {
	int id, w, h, stride, ch;
	int *img;		/* the caller's image, same layout */
	int type, steps, cx, cy, r, lx, ly;	/* the warp begun last */
	int px, py, pw, ph;	/* its patch, clipped to the image */
	float *map, *tmp;	/* per patch pixel: the image point it shows */
} Warp;

static Warp **tab;
static int ntab, next_id;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Warp *find(int id) {
	int i;
	for (i = 0; i < ntab; i++)
		if (tab[i] && tab[i]->id == id)
			return tab[i];
	return NULL;
}

static void end_map(Warp *p) {
	free(p->map);
	free(p->tmp);
	p->map = p->tmp = NULL;
}

/* the map at a whole pixel: identity outside the patch */
static void src_at(const Warp *p, int x, int y, float *s) {
	int i = x - p->px, j = y - p->py;
	if (i >= 0 && j >= 0 && i < p->pw && j < p->ph) {
		memcpy(s, p->map + 2 * (j * p->pw + i), 2 * sizeof(float));
	} else {
		s[0] = x;
		s[1] = y;
	}
}

/* the map between pixels, so steps compose without resampling the image */
static void map_at(const Warp *p, float x, float y, float *out) {
	int x0 = floorf(x), y0 = floorf(y), k;
	float fx = x - x0, fy = y - y0, a[2], b[2], c[2], d[2];
	src_at(p, x0, y0, a);
	src_at(p, x0 + 1, y0, b);
	src_at(p, x0, y0 + 1, c);
	src_at(p, x0 + 1, y0 + 1, d);
	for (k = 0; k < 2; k++)
		out[k] = (a[k] * (1 - fx) + b[k] * fx) * (1 - fy) + (c[k] * (1 - fx) + d[k] * fx) * fy;
}

/* one step: each patch pixel takes the source of the point it now pulls from */
static void step(Warp *p, int x, int y) {
	float r2 = (float) p->r * p->r, mx = x - p->lx, my = y - p->ly;
	float ox = p->type ? p->cx : p->lx, oy = p->type ? p->cy : p->ly, *t;
	int i, j;
	for (j = 0; j < p->ph; j++)
		for (i = 0; i < p->pw; i++) {
			float X = p->px + i, Y = p->py + j, dx = X - ox, dy = Y - oy;
			float d2 = dx * dx + dy * dy, g = 1 - d2 / r2, k;
			if (d2 < r2) {
				if (p->type == 1) {		/* grow: pull from nearer the centre */
					X = ox + dx * (1 - STEP * g * g);
					Y = oy + dy * (1 - STEP * g * g);
				} else if (p->type == 2) {	/* shrink: pull from farther out */
					X = ox + dx * (1 + STEP * g * g);
					Y = oy + dy * (1 + STEP * g * g);
				} else {			/* translate: push from the last point */
					k = (r2 - d2) / (r2 - d2 + mx * mx + my * my);
					X -= k * k * mx;
					Y -= k * k * my;
				}
			}
			map_at(p, X, Y, p->tmp + 2 * (j * p->pw + i));
		}
	t = p->map;
	p->map = p->tmp;
	p->tmp = t;
	p->lx = x;
	p->ly = y;
}

/* channel c of the image at (x, y), bilinear, clamped to the image */
static float sample(const Warp *p, float x, float y, int c) {
	int x0, y0, x1, y1;
	float fx, fy;
	const int *m = p->img + c;
	x = x < 0 ? 0 : x > p->w - 1 ? p->w - 1 : x;
	y = y < 0 ? 0 : y > p->h - 1 ? p->h - 1 : y;
	x0 = x;
	y0 = y;
	x1 = x0 < p->w - 1 ? x0 + 1 : x0;
	y1 = y0 < p->h - 1 ? y0 + 1 : y0;
	fx = x - x0;
	fy = y - y0;
	x0 *= p->ch;
	x1 *= p->ch;
	y0 *= p->stride;
	y1 *= p->stride;
	return (m[y0 + x0] * (1 - fx) + m[y0 + x1] * fx) * (1 - fy)
		+ (m[y1 + x0] * (1 - fx) + m[y1 + x1] * fx) * fy;
}

JNIEXPORT jint JNICALL Java_com_app_bikini_utils_Warper_CreateWarper(JNIEnv *env, jobject obj,
		jint w, jint h, jint stride, jint ch, jintArray data) {
	Warp *p;
	int i, id = -1;
	if (!data || w <= 0 || h <= 0 || ch <= 0 || stride < w * ch
			|| (*env)->GetArrayLength(env, data) < (jlong) stride * h)
		return -1;
	p = calloc(1, sizeof(Warp));
	if (!p || !(p->img = malloc(sizeof(int) * stride * h))) {
		free(p);
		return -1;
	}
	(*env)->GetIntArrayRegion(env, data, 0, stride * h, p->img);
	p->w = w;
	p->h = h;
	p->stride = stride;
	p->ch = ch;
	pthread_mutex_lock(&lock);
	for (i = 0; i < ntab && tab[i]; i++)
		;
	if (i == ntab) {	/* table full: double it */
		Warp **t = realloc(tab, sizeof(Warp *) * (ntab ? 2 * ntab : 16));
		if (t) {
			tab = t;
			ntab = ntab ? 2 * ntab : 16;
			memset(tab + i, 0, sizeof(Warp *) * (ntab - i));
		}
	}
	if (i < ntab) {
		p->id = id = next_id++;
		tab[i] = p;
	}
	pthread_mutex_unlock(&lock);
	if (id < 0) {
		free(p->img);
		free(p);
	}
	return id;
}

JNIEXPORT void JNICALL Java_com_app_bikini_utils_Warper_BeginWarp(JNIEnv *env, jobject obj,
		jint id, jint x, jint y, jint r, jint type) {
	Warp *p;
	int i, n;
	pthread_mutex_lock(&lock);
	if ((p = find(id))) {
		end_map(p);
		p->type = type;
		p->steps = 0;
		p->cx = p->lx = x;
		p->cy = p->ly = y;
		p->r = r > 0 ? r : 0;
		p->px = x - p->r < 0 ? 0 : x - p->r;
		p->py = y - p->r < 0 ? 0 : y - p->r;
		p->pw = (x + p->r > p->w ? p->w : x + p->r) - p->px;
		p->ph = (y + p->r > p->h ? p->h : y + p->r) - p->py;
		if (p->pw < 0 || p->ph < 0)
			p->pw = p->ph = 0;
		n = p->pw * p->ph;
		p->map = malloc(sizeof(float) * 2 * n + 1);
		p->tmp = malloc(sizeof(float) * 2 * n + 1);
		if (!p->map || !p->tmp)
			end_map(p);
		else
			for (i = 0; i < n; i++) {
				p->map[2 * i] = p->px + i % p->pw;
				p->map[2 * i + 1] = p->py + i / p->pw;
			}
	}
	pthread_mutex_unlock(&lock);
}

/* Applies one more step; returns null (the callers ignore it). */
JNIEXPORT jintArray JNICALL Java_com_app_bikini_utils_Warper_UpdateWarp(JNIEnv *env, jobject obj,
		jint id, jint x, jint y) {
	Warp *p;
	pthread_mutex_lock(&lock);
	if ((p = find(id)) && p->map) {
		step(p, x, y);
		p->steps++;
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

/* The patch as pw*ph channel tuples, then x, y, w, h, steps; also kept in the image. */
JNIEXPORT jintArray JNICALL Java_com_app_bikini_utils_Warper_EndWarp(JNIEnv *env, jobject obj,
		jint id) {
	Warp *p;
	jintArray out = NULL;
	int *b, i, j, c, n;
	pthread_mutex_lock(&lock);
	if ((p = find(id)) && p->map) {
		n = p->pw * p->ph * p->ch;
		if ((b = malloc(sizeof(int) * (n + 5)))) {
			for (i = 0; i < p->pw * p->ph; i++)
				for (c = 0; c < p->ch; c++)
					b[i * p->ch + c] = floorf(sample(p, p->map[2 * i], p->map[2 * i + 1], c) + 0.5f);
			for (j = 0; j < p->ph; j++)
				memcpy(p->img + (p->py + j) * p->stride + p->px * p->ch,
					b + j * p->pw * p->ch, sizeof(int) * p->pw * p->ch);
			b[n] = p->px;
			b[n + 1] = p->py;
			b[n + 2] = p->pw;
			b[n + 3] = p->ph;
			b[n + 4] = p->steps;
			if ((out = (*env)->NewIntArray(env, n + 5)))
				(*env)->SetIntArrayRegion(env, out, 0, n + 5, b);
			free(b);
		}
		end_map(p);
	}
	pthread_mutex_unlock(&lock);
	return out;
}

/* Frees the warper; 0 if it existed, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_app_bikini_utils_Warper_ReleaseWarper(JNIEnv *env, jobject obj,
		jint id) {
	int i, found = -1;
	pthread_mutex_lock(&lock);
	for (i = 0; i < ntab; i++)
		if (tab[i] && tab[i]->id == id) {
			end_map(tab[i]);
			free(tab[i]->img);
			free(tab[i]);
			tab[i] = NULL;
			found = 0;
		}
	pthread_mutex_unlock(&lock);
	return found;
}

JNIEXPORT jstring JNICALL Java_com_app_bikini_utils_Warper_getString(JNIEnv *env, jobject obj) {
	return (*env)->NewStringUTF(env, "WARPER 1.0");
}
