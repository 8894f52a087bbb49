package net.selbedor.ePoster.bean;

/**
 * The image being uploaded, as reported to UploadImageListener.uploadProgress. No caller reads
 * any member, so it has none.
 */
public class UploadImageBean {

}
