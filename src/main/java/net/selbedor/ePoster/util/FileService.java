/*
 * Saves and reads text files, choosing the location by whether the name contains a slash. A name
 * without one goes to the app's private storage through the Context, and a name with one goes
 * under "mnt/sdcard". read makes the same choice as save, so a name written by one is found by the
 * other.
 */
package net.selbedor.ePoster.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件存取服务类
 */
public class FileService {
    private Context context;

    public FileService(Context context) {
        this.context = context;
    }

    /**
     * 保存数据
     * @param filename 文件名
     * @param filecontent  文件内容
     */
    public void save(String filename,String filecontent) throws Exception {
    	FileOutputStream fos;
    	// lastIndexOf gives -1 only when there is no slash; any other index, such as 4 for
    	// "logs/a.txt", takes the default branch.
    	switch(filename.lastIndexOf("/")){
    		case -1:
    			//使用私有目录直接存储
    	        fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
    			break;
    		
    		default:
    	        //在sdcard 上使用绝对路径存储
    	        File file = new File("mnt/sdcard",filename);
    	        // The true flag opens in append mode, so repeated saves to the same sdcard name
    	        // concatenate, while the private-storage branch replaces the file.
    	        fos = new FileOutputStream(file,true);
    			break;
    	}
    
        // getBytes uses the platform default charset, which read relies on when it decodes with
        // new String(data).
        fos.write(filecontent.getBytes());
        fos.close();
    }

    /**
     * 读取数据
     * @param filename：文件名
     * @return String
     * @throws Exception
     */
    public String read(String filename) throws Exception {
    	FileInputStream fis;
    	switch(filename.lastIndexOf("/")){
    		//通过相对路径直接获取文件输入流
	    	case -1:
	    		fis = context.openFileInput(filename);
	    		break;
    		default:
    	        //在sdcard 上按文件名读取
    	        File file = new File("mnt/sdcard",filename);
    			//通过绝对路径获取文件输入流
    			fis = new FileInputStream(file);
    			break;
    	}
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Reads 1024-byte chunks until read returns -1 at end of stream, copying only len bytes so
        // a short final chunk adds no stale data.
        while((len= fis.read(buffer))!=-1){
            baos .write(buffer,0,len);
        }
    	byte[] data = baos.toByteArray();
    	fis.close();
    	return new String(data);
      
    }
}
