/*
 * Stand-in for the native library "vidcommonone" that com.common.videomakingone.videomakingcallingclass
 * loads: on a phone an ffmpeg built as a JNI library, which can't be had here. videomakingfunc
 * takes ffmpeg's argv (argv[0] is the program's name); this runs Debian's ffmpeg, found on PATH,
 * with argv[1..] and returns its exit status. ffmpeg reads /dev/null and writes to standard error,
 * never to the JVM's standard streams.
 */
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <fcntl.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL
Java_com_common_videomakingone_videomakingcallingclass_videomakingfunc(JNIEnv *env, jclass cls, jobjectArray params)
{
    jsize count = params == NULL ? 0 : (*env)->GetArrayLength(env, params);
    char **argv = calloc(count + 2, sizeof(char *));
    int argc = 0;
    argv[argc++] = "ffmpeg";
    for (jsize i = 1; i < count; i++) {
        jstring param = (jstring) (*env)->GetObjectArrayElement(env, params, i);
        const char *chars = (*env)->GetStringUTFChars(env, param, NULL);
        argv[argc++] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, param, chars);
        (*env)->DeleteLocalRef(env, param);
    }

    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, 2, 1);

    pid_t pid;
    int status = -1;
    if (posix_spawnp(&pid, "ffmpeg", &actions, NULL, argv, environ) == 0) {
        while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
        }
    }
    posix_spawn_file_actions_destroy(&actions);
    for (int i = 1; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);
    return status >= 0 && WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}
