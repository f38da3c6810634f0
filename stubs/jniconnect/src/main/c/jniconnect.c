/* Stands in for Maple's native jniconnect library, which can't be had:
 * hands the connection over to the Java half, jniconnect.Connection. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_tallezo_externalcall_MapleConnector_start_1and_1run_1connection(
        JNIEnv *env, jclass cls, jstring in, jstring out, jint parent_pid)
{
    jclass connection = (*env)->FindClass(env, "jniconnect/Connection");
    if (connection == NULL)
        return;
    jmethodID run = (*env)->GetStaticMethodID(env, connection, "run",
            "(Ljava/lang/String;Ljava/lang/String;I)V");
    if (run == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, connection, run, in, out, parent_pid);
}
