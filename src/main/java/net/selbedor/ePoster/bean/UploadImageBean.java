package net.selbedor.ePoster.bean;

/**
 * The image being uploaded, as reported to UploadImageListener.uploadProgress. Nothing reads its
 * members yet.
 */
public class UploadImageBean {

}
