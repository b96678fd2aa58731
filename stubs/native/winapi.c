/*
 * Stand-in for the Windows "winapi" native library of com.torlaria.util.WinAPI, for hosts
 * without Windows: the native methods of WinAPI over POSIX calls. As Wine does, drive Z: is
 * the POSIX root, so "Z:\tmp\x" and "/tmp/x" name the same file; backslashes are separators.
 * Errors are kept as Win32 error codes for _GetLastError. A handle is a file descriptor + 1,
 * since 0 means failure.
 *
 * Built by the Maven build: gcc -shared -fPIC -o target/native/libwinapi.so stubs/native/winapi.c
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <fnmatch.h>
#include <limits.h>
#include <mntent.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statfs.h>
#include <sys/statvfs.h>
#include <unistd.h>

#define FILE_ATTRIBUTE_READONLY  0x01
#define FILE_ATTRIBUTE_HIDDEN    0x02
#define FILE_ATTRIBUTE_DIRECTORY 0x10
#define FILE_ATTRIBUTE_ARCHIVE   0x20

/* Win32 error and path of the last failing call of this thread */
static __thread int last_error;
static __thread char last_path[PATH_MAX];

static int fail(int win32, const char *path)
{
    last_error = win32;
    strncpy(last_path, path ? path : "", sizeof last_path - 1);
    return 0;
}

static int fail_errno(const char *path)
{
    int code;
    switch (errno) {
    case ENOENT:       code = 2;   break;   /* file_not_found */
    case ENOTDIR:      code = 3;   break;   /* path_not_found */
    case EMFILE:       code = 4;   break;   /* too_many_open_files */
    case EACCES:
    case EPERM:        code = 5;   break;   /* access_denied */
    case EBADF:        code = 6;   break;   /* invalid_handle */
    case ENOMEM:       code = 8;   break;   /* not_enough_memory */
    case EROFS:        code = 19;  break;   /* write_protect */
    case EXDEV:        code = 17;  break;   /* not_same_device */
    case EEXIST:       code = 80;  break;   /* file_exists */
    case EINVAL:       code = 87;  break;   /* invalid_parameter */
    case ENOSPC:       code = 112; break;   /* disk_full */
    case ENAMETOOLONG: code = 206; break;   /* filename_exced_range */
    case ENOTEMPTY:    code = 145; break;   /* dir_not_empty */
    case EISDIR:       code = 5;   break;
    default:           code = 31;  break;   /* gen_failure */
    }
    return fail(code, path);
}

/* The POSIX path of a Windows path: no "\\?\" prefix, no "Z:" drive, '/' separators. */
static char *posix_path(JNIEnv *env, jstring name, char *buf)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = s;
    char *d;
    if (strncmp(p, "\\\\?\\", 4) == 0)
        p += 4;
    if ((p[0] == 'Z' || p[0] == 'z') && p[1] == ':')
        p += 2;
    strncpy(buf, *p ? p : "/", PATH_MAX - 1);
    buf[PATH_MAX - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, name, s);
    for (d = buf; *d; d++)
        if (*d == '\\')
            *d = '/';
    return buf;
}

/* FILETIME ticks: 100 ns since 1601-01-01 */
static jlong filetime(struct timespec t)
{
    return ((jlong) t.tv_sec * 10000000 + t.tv_nsec / 100) + 116444736000000000LL;
}

static int attributes(const char *path, struct stat *st)
{
    const char *name = strrchr(path, '/');
    int a = S_ISDIR(st->st_mode) ? FILE_ATTRIBUTE_DIRECTORY : FILE_ATTRIBUTE_ARCHIVE;
    name = name ? name + 1 : path;
    if (!(st->st_mode & S_IWUSR))
        a |= FILE_ATTRIBUTE_READONLY;
    if (name[0] == '.' && strcmp(name, ".") && strcmp(name, ".."))
        a |= FILE_ATTRIBUTE_HIDDEN;
    return a;
}

#define FN(type, name) JNIEXPORT type JNICALL Java_com_torlaria_util_WinAPI__1##name

FN(jboolean, CloseHandle)(JNIEnv *env, jclass c, jlong handle)
{
    return close((int) handle - 1) == 0 || fail_errno(NULL);
}

FN(jboolean, CreateDirectory)(JNIEnv *env, jclass c, jstring name)
{
    char p[PATH_MAX];
    if (mkdir(posix_path(env, name, p), 0777) == 0)
        return JNI_TRUE;
    return errno == EEXIST ? fail(183, p) : fail_errno(p);   /* already_exists */
}

FN(jlong, CreateFile)(JNIEnv *env, jclass c, jstring name, jint access, jint share, jint disposition, jint flags)
{
    static const int create[] = { 0, O_CREAT | O_EXCL, O_CREAT | O_TRUNC, 0, O_CREAT, O_TRUNC };
    char p[PATH_MAX];
    int read = (access & 0x80000000) != 0, write = (access & 0x40000000) != 0;
    int mode = read && write ? O_RDWR : write ? O_WRONLY : O_RDONLY;
    int fd;
    if (disposition < 1 || disposition > 5)
        return fail(87, NULL);
    fd = open(posix_path(env, name, p), mode | create[disposition], 0666);
    return fd < 0 ? fail_errno(p) : (jlong) fd + 1;
}

FN(jboolean, DeleteFile)(JNIEnv *env, jclass c, jstring name)
{
    char p[PATH_MAX];
    return unlink(posix_path(env, name, p)) == 0 || fail_errno(p);
}

FN(jint, DeviceIoControl)(JNIEnv *env, jclass c, jlong handle, jint code, jbyteArray in, jbyteArray out)
{
    fail(50, NULL);   /* not_supported: there are no Windows device controls here */
    return -1;
}

FN(jboolean, FlushFileBuffers)(JNIEnv *env, jclass c, jlong handle)
{
    return fsync((int) handle - 1) == 0 || fail_errno(NULL);
}

FN(jstring, GetCurrentDirectory)(JNIEnv *env, jclass c)
{
    char p[PATH_MAX];
    if (getcwd(p, sizeof p) == NULL) {
        fail_errno(NULL);
        return NULL;
    }
    return (*env)->NewStringUTF(env, p);
}

FN(jint, GetDriveType)(JNIEnv *env, jclass c, jstring root)
{
    char p[PATH_MAX];
    struct statfs fs;
    if (statfs(posix_path(env, root, p), &fs) != 0)
        return 1;                                       /* DRIVE_NO_ROOT_DIR */
    switch ((unsigned long) fs.f_type) {
    case 0x6969: case 0xFF534D42: case 0xFE534D42: case 0x517B:
        return 4;                                       /* DRIVE_REMOTE: NFS, CIFS, SMB2, SMB */
    case 0x9660: case 0x15013346:
        return 5;                                       /* DRIVE_CDROM: ISO 9660, UDF */
    case 0x01021994: case 0x858458F6:
        return 6;                                       /* DRIVE_RAMDISK: tmpfs, ramfs */
    default:
        return 3;                                       /* DRIVE_FIXED */
    }
}

FN(jint, GetFileAttributes)(JNIEnv *env, jclass c, jstring name)
{
    char p[PATH_MAX];
    struct stat st;
    if (stat(posix_path(env, name, p), &st) != 0) {
        fail_errno(p);
        return -1;
    }
    return attributes(p, &st);
}

FN(jboolean, GetFileInformation)(JNIEnv *env, jclass c, jstring name, jobject info)
{
    char p[PATH_MAX];
    struct stat st;
    jclass k = (*env)->GetObjectClass(env, info);
    if (stat(posix_path(env, name, p), &st) != 0)
        return fail_errno(p);
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, k, "fileSize", "J"), st.st_size);
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, k, "creationTime", "J"), filetime(st.st_ctim));
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, k, "lastAccessTime", "J"), filetime(st.st_atim));
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, k, "lastWriteTime", "J"), filetime(st.st_mtim));
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "fileAttributes", "I"), attributes(p, &st));
    return JNI_TRUE;
}

/* The names in a folder that match the wildcard after the last separator, as FindFirstFile. */
FN(jobject, GetFileList)(JNIEnv *env, jclass c, jstring wildcard)
{
    char p[PATH_MAX], *pattern = NULL, *slash;
    DIR *dir;
    struct dirent *e;
    jclass vc = (*env)->FindClass(env, "java/util/Vector");
    jobject names = (*env)->NewObject(env, vc, (*env)->GetMethodID(env, vc, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, vc, "addElement", "(Ljava/lang/Object;)V");
    posix_path(env, wildcard, p);
    slash = strrchr(p, '/');
    if (slash == NULL) {
        pattern = p;
        dir = opendir(".");
    } else {
        pattern = slash + 1;
        *slash = 0;
        dir = opendir(slash == p ? "/" : p);
    }
    if (dir == NULL) {
        fail_errno(p);
        return NULL;
    }
    while ((e = readdir(dir)) != NULL)
        if (fnmatch(*pattern ? pattern : "*", e->d_name, 0) == 0)
            (*env)->CallVoidMethod(env, names, add, (*env)->NewStringUTF(env, e->d_name));
    closedir(dir);
    return names;
}

FN(jlong, GetFileSize)(JNIEnv *env, jclass c, jstring name)
{
    char p[PATH_MAX];
    struct stat st;
    if (stat(posix_path(env, name, p), &st) != 0) {
        fail_errno(p);
        return -1;
    }
    return st.st_size;
}

FN(jint, GetLastError)(JNIEnv *env, jclass c)
{
    return last_error;
}

FN(jcharArray, GetLastErrorPath)(JNIEnv *env, jclass c)
{
    jsize i, n = (jsize) strlen(last_path);
    jcharArray path;
    if (n == 0)
        return NULL;
    path = (*env)->NewCharArray(env, n);
    for (i = 0; i < n; i++) {
        jchar ch = (unsigned char) last_path[i];
        (*env)->SetCharArrayRegion(env, path, i, 1, &ch);
    }
    return path;
}

/* Drive Z: (bit 25) is the POSIX root. */
FN(jint, GetLogicalDrives)(JNIEnv *env, jclass c)
{
    return 1 << 25;
}

/* Volume of the mount that holds the path: device as name, mount type as filesystem. */
FN(jboolean, GetVolumeInformation)(JNIEnv *env, jclass c, jstring root, jobject info)
{
    char p[PATH_MAX], real[PATH_MAX], name[PATH_MAX] = "", type[256] = "";
    struct statvfs vfs;
    struct mntent *m;
    size_t best = 0;
    FILE *mounts;
    jclass k = (*env)->GetObjectClass(env, info);
    if (statvfs(posix_path(env, root, p), &vfs) != 0 || realpath(p, real) == NULL)
        return fail_errno(p);
    if ((mounts = setmntent("/proc/self/mounts", "r")) != NULL) {
        while ((m = getmntent(mounts)) != NULL) {
            size_t n = strlen(m->mnt_dir);
            if (strncmp(real, m->mnt_dir, n) == 0 && (real[n] == '/' || real[n] == 0 || n == 1) && n >= best) {
                best = n;
                strncpy(name, m->mnt_fsname, sizeof name - 1);
                strncpy(type, m->mnt_type, sizeof type - 1);
            }
        }
        endmntent(mounts);
    }
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "volumeSerialNumber", "I"), (jint) vfs.f_fsid);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "maxFilenameLength", "I"), (jint) vfs.f_namemax);
    /* case preserved and sensitive, Unicode names, persistent permissions */
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, k, "flags", "I"), 0x2 | 0x1 | 0x4 | 0x8);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, k, "volumeName", "Ljava/lang/String;"), (*env)->NewStringUTF(env, name));
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, k, "filesystemName", "Ljava/lang/String;"), (*env)->NewStringUTF(env, type));
    return JNI_TRUE;
}

FN(jboolean, MoveFile)(JNIEnv *env, jclass c, jstring from, jstring to)
{
    char p[PATH_MAX], q[PATH_MAX];
    struct stat st;
    posix_path(env, from, p);
    if (stat(posix_path(env, to, q), &st) == 0)
        return fail(183, q);                            /* already_exists: MoveFile does not replace */
    return rename(p, q) == 0 || fail_errno(p);
}

/* Count read, -1 at end of file, -2 on failure. */
FN(jint, ReadFile)(JNIEnv *env, jclass c, jlong handle, jbyteArray buffer, jint offset, jint length)
{
    jbyte *b = malloc(length > 0 ? length : 1);
    ssize_t n = read((int) handle - 1, b, length);
    if (n > 0)
        (*env)->SetByteArrayRegion(env, buffer, offset, (jsize) n, b);
    free(b);
    if (n < 0) {
        fail_errno(NULL);
        return -2;
    }
    return n == 0 && length > 0 ? -1 : (jint) n;
}

FN(jboolean, RemoveDirectory)(JNIEnv *env, jclass c, jstring name)
{
    char p[PATH_MAX];
    return rmdir(posix_path(env, name, p)) == 0 || fail_errno(p);
}

FN(jboolean, SetFileAttributes)(JNIEnv *env, jclass c, jstring name, jint attrs)
{
    char p[PATH_MAX];
    struct stat st;
    mode_t mode;
    if (stat(posix_path(env, name, p), &st) != 0)
        return fail_errno(p);
    mode = (attrs & FILE_ATTRIBUTE_READONLY) ? st.st_mode & ~0222 : st.st_mode | S_IWUSR;
    return chmod(p, mode & 07777) == 0 || fail_errno(p);
}

/* The new position, or -1 on failure; move methods 0, 1, 2 are SEEK_SET, SEEK_CUR, SEEK_END. */
FN(jlong, SetFilePointer)(JNIEnv *env, jclass c, jlong handle, jlong distance, jint method)
{
    off_t pos = lseek((int) handle - 1, distance, method);
    if (pos < 0)
        fail_errno(NULL);
    return pos < 0 ? -1 : pos;
}

/* Count written, -2 on failure. */
FN(jint, WriteFile)(JNIEnv *env, jclass c, jlong handle, jbyteArray buffer, jint offset, jint length)
{
    jbyte *b = malloc(length > 0 ? length : 1);
    jint done = 0;
    (*env)->GetByteArrayRegion(env, buffer, offset, length, b);
    while (done < length) {
        ssize_t n = write((int) handle - 1, b + done, length - done);
        if (n < 0) {
            free(b);
            fail_errno(NULL);
            return -2;
        }
        done += (jint) n;
    }
    free(b);
    return done;
}
