/*
 * Reads a source image from an in-memory byte array or from a file path, scales it to a chosen
 * size and writes it as a JPEG into an output directory. Subclasses implement compress() to pick
 * the target size, typically calling getImage() to decode the source and then
 * compress(int,int,Image) to draw and encode it. The fields are shared state: outputDir and
 * outputFileName must be set, through setArgs or the setters, before anything is written. A
 * non-null fileBuf takes precedence over inputPath. getPicSize and the path branch of getImage
 * both overwrite the file field.
 */
package com.landerex.util.compresspic;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public abstract class CompressPic {
	protected File file = null;			//原图片
	/**
	 * Raw image bytes; when non-null, getImage decodes these instead of reading inputPath.
	 */
	protected byte[] fileBuf;
	protected String inputPath;//原图片路径 path +file
	protected String outputDir;	//输出图片目录 path
	protected String outputFileName;		//新图片名字
	/**
	 * Target box in pixels that subclasses use to choose the output size; it defaults to 120x120.
	 */
	protected int outputWidth = 120;	//新图片宽
	protected int outputHeight = 120;	//新图片高
    /**
     * 获得图片大小
     * 传入参数为路径：图片大小。size=-1说明这个图片有问题
     */
    protected long getPicSize(String picPath) {
        // Overwrites the shared file field as a side effect. A missing path yields -1; otherwise
        // the byte length is returned, so an existing empty file gives 0.
        file = new File(picPath);
        if (!file.exists()) {
            return -1;
        }
        return file.length();
    }  
    
    /**
     * 重新校验是否有创建文件夹
     */
    protected void createOutPutDir(){
    	File outputDirFile = new File(outputDir);
    	//目录不存在 才创建目录
		if (!outputDirFile.exists()) {
			outputDirFile.mkdirs();
		}
    }
    
    /**
     * 获得图片
     * @return 返回image
     * @throws IOException 
     * @throws ImageFormatException 
     */
    protected Image getImage() throws IOException{
    	Image img = null;
    	InputStream is = null;
    	//是文件流
    	if(this.fileBuf != null){
    		is = new ByteArrayInputStream(this.fileBuf);
		}
    	//是文件路径
    	else{
    		file = new File(inputPath);
    		if(!file.exists()){
    			throw new FileNotFoundException(inputPath+" no exists");
    		}
    		is = new FileInputStream(file);
    	}
    	try{
    		img = ImageIO.read(is);
    	}finally{
    		is.close();
    	}
		// 判断图片格式是否正确  
        if(img == null || img.getWidth(null) == -1){  
           throw new ImageFormatException(inputPath+" is no a image");
        }  
		return img;
		
    }
    
    /**
     * 
     * @param img 输入图流
     * @return true / false
     */
    protected boolean compress(int newWidth,int newHeight,Image img){
    	boolean retu = false;
    	try{
			// Creates the output directory here as well, so callers need not call createOutPutDir
			// first.
			File outputDirFile = new File(outputDir);
			//目录不存在 才创建目录
			if (!outputDirFile.exists()) {
				outputDirFile.mkdirs();
			}
    		// The output path is plain string concatenation, which depends on outputDir ending
    		// with a separator, as setArgs ensures.
    		FileOutputStream out = new FileOutputStream(outputDir+outputFileName);
    		// TYPE_INT_RGB has no alpha channel, so any transparency in the source is not kept in
    		// the JPEG.
    		BufferedImage tag = new BufferedImage(newWidth, newHeight,
                    BufferedImage.TYPE_INT_RGB);
			tag.getGraphics().drawImage(
					img.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH), 0, 0, null);
	        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	        encoder.encode(tag);
	        out.close();
	        retu = true;
    	}catch(ImageFormatException e){
    		e.printStackTrace();
    	}
		catch (IOException e) {
			e.printStackTrace();
		}
        return retu;
    }
    
    public void setArgs(String outputDir,String outputFileName){
    	setInputPath(inputPath);
    	// Appends the platform separator when it is missing; for example, "out" becomes "out/" on
    	// Unix, so joining it with the file name forms a path inside the directory.
    	if(!outputDir.endsWith(File.separator)){
    		outputDir = outputDir+File.separator;
    	}
    	this.outputDir = outputDir;
    	this.outputFileName = outputFileName;
    }
    
    /**
     * Overload that also sets the target box after setting the output location.
     */
    public void setArgs(String outputDir,String outputFileName,int width,int height){
    	setArgs(outputDir,outputFileName);
    	setWidthAndHeight(width,height);
    }
    
    public void setWidthAndHeight(int width,int height){
    	outputWidth = width;
    	outputHeight = height;
    }
    
    /**
     * 压缩并输出图片
     * @return true / false
     * @throws Exception 
     */
    public abstract boolean compress() throws Exception; 
    
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}

	public String getInputPath() {
		return inputPath;
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	public String getOutputDir() {
		return outputDir;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public int getOutputWidth() {
		return outputWidth;
	}

	public void setOutputWidth(int outputWidth) {
		this.outputWidth = outputWidth;
	}

	public int getOutputHeight() {
		return outputHeight;
	}

	public void setOutputHeight(int outputHeight) {
		this.outputHeight = outputHeight;
	}

	public byte[] getFileBuf() {
		return fileBuf;
	}

	public void setFileBuf(byte[] fileBuf) {
		this.fileBuf = fileBuf;
	}
	
}
