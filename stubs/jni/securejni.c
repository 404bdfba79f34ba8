/*
 * Stand-in for the device's native library securejni: the two native methods of
 * com.alibaba.ailabs.genisdk.config.Config. The param file is written encrypted (each byte XORed
 * with a rolling key stream, then hex-encoded) and decrypted on read; a missing or unreadable file
 * reads back as null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "securejni-param-key";

static unsigned char key_at(size_t i) {
    return (unsigned char) (KEY[i % (sizeof(KEY) - 1)] ^ (i * 31u & 0xff));
}

JNIEXPORT void JNICALL
Java_com_alibaba_ailabs_genisdk_config_Config_encryptToAbsolutePath(JNIEnv *env, jobject self,
                                                                     jstring jpath, jstring jcontent) {
    if (jpath == NULL || jcontent == NULL) return;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *content = (*env)->GetStringUTFChars(env, jcontent, NULL);
    FILE *f = fopen(path, "w");
    if (f != NULL) {
        size_t n = strlen(content);
        for (size_t i = 0; i < n; i++) fprintf(f, "%02x", (unsigned char) content[i] ^ key_at(i));
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, jcontent, content);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}

JNIEXPORT jstring JNICALL
Java_com_alibaba_ailabs_genisdk_config_Config_decryptFromAbsolutePath(JNIEnv *env, jobject self,
                                                                       jstring jpath) {
    if (jpath == NULL) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *plain = malloc(len / 2 + 1);
    size_t n = 0;
    unsigned int byte;
    while (n < (size_t) (len / 2) && fscanf(f, "%2x", &byte) == 1) {
        plain[n] = (char) (byte ^ key_at(n));
        n++;
    }
    plain[n] = 0;
    fclose(f);
    jstring result = n == 0 ? NULL : (*env)->NewStringUTF(env, plain);
    free(plain);
    return result;
}
