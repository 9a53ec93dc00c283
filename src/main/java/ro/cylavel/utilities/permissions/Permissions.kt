/*
 * Defines a closed set of named permission groups, each holding the Android permission strings to
 * request together. Media-related groups build their arrays through private companion helpers.
 * Each helper picks a list by testing PermissionManager.sdkEqOrAbove33() first, then
 * PermissionManager.sdkEqOrAbove29(), and otherwise falls back to the storage read-plus-write
 * pair. A group's array is computed when its object is first initialized and is then kept for the
 * rest of the process.
 */
package ro.cylavel.utilities.permissions

import android.Manifest

/**
 * The private constructor means only the objects nested here can extend the class, so callers
 * choose from this fixed set rather than building ad hoc groups.
 */
abstract class Permissions private constructor(val permissions: Array<String>) {

    /**
     * Fine and coarse location are requested together in one array.
     */
    object Location : Permissions(
            arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            )
    )

    object Camera : Permissions(
        arrayOf(
            Manifest.permission.CAMERA,
        )
    )

    /**
     * copyOf stores a new array holding the same strings, separate from the one the helper
     * returned.
     */
    object ImagePick : Permissions(
        getImagePickCustomPermissions().copyOf()
    )

    object ImgCamPerm : Permissions(
        getImgCamPermission().copyOf()
    )

    /**
     * Matches ImgCamPerm except on the sdkEqOrAbove33 branch, where READ_MEDIA_VIDEO is added.
     */
    object ImgVidCamPerm : Permissions(
        getImgVidCamPermission().copyOf()
    )

    object ImgVidPerm : Permissions(
        getImgVidPermission().copyOf()
    )

    object AudioPickPerm : Permissions(
        getAudioPermission().copyOf()
    )

    companion object {
        /**
         * Branches are tried in order and the first true check wins, so a device passing both
         * checks gets only the READ_MEDIA_IMAGES array. Example: if the 33 check is false and the
         * 29 check is true, the result is just READ_EXTERNAL_STORAGE.
         */
        private fun getImagePickCustomPermissions(): Array<String> {
            return when {
                PermissionManager.sdkEqOrAbove33() -> {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                    )
                }
                PermissionManager.sdkEqOrAbove29() -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                    )
                }
                else -> {
                    // When neither check passes, write access to external storage is requested
                    // alongside read.
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                }
            }
        }

        /**
         * Same three-way choice as the image-pick list, with CAMERA appended in every branch.
         */
        private fun getImgCamPermission(): Array<String> {
            return when {
                PermissionManager.sdkEqOrAbove33() -> {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.CAMERA
                    )
                }
                PermissionManager.sdkEqOrAbove29() -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                }
                else -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                }
            }
        }
        private fun getImgVidCamPermission(): Array<String> {
            return when {
                PermissionManager.sdkEqOrAbove33() -> {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.CAMERA
                    )
                }
                PermissionManager.sdkEqOrAbove29() -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                }
                else -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                }
            }
        }

        /**
         * Images and video are separate permissions only on the sdkEqOrAbove33 branch; the other
         * branches request the same storage strings as the image-pick list.
         */
        private fun getImgVidPermission(): Array<String> {
            return when {
                PermissionManager.sdkEqOrAbove33() -> {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                }
                PermissionManager.sdkEqOrAbove29() -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
                else -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                }
            }
        }
        /**
         * Audio uses READ_MEDIA_AUDIO on the sdkEqOrAbove33 branch and otherwise the same storage
         * strings as the image-pick list.
         */
        private fun getAudioPermission(): Array<String> {
            return when {
                PermissionManager.sdkEqOrAbove33() -> {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_AUDIO,
                    )
                }
                PermissionManager.sdkEqOrAbove29() -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                    )
                }
                else -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                }
            }
        }
    }
}
