/*
 * Shrinks an image by how far its source byte count exceeds a target byte count, then hands the
 * new dimensions to the inherited compress overload.
 */
package com.landerex.util.compresspic;

import java.awt.Image;

/**
 * 按照指定的图片大小产生图片
 */
public class CompressPicSize extends CompressPic {
	//目标大小，单位为字节
	private long targetSize;
	
	public CompressPicSize(String inputPath, String outputDir,String outputFileName,long size){
		setArgs(outputDir, outputFileName);
		setInputPath(inputPath);
		this.targetSize = size;
	}
	
	public CompressPicSize(byte[] inputBuf, String outputDir,String outputFileName,long size){
		setArgs(outputDir, outputFileName);
		setFileBuf(inputBuf);
		this.targetSize = size;
	}

	@Override
	public boolean compress() throws Exception {
		Image img = this.getImage();
		long curSize = 0;
		if(this.fileBuf != null){
			curSize = fileBuf.length;
		}else{
			curSize = file.length();
		}
		//计算要缩小多少 比例
		double rate = (double)curSize / targetSize;
		//按面积比例缩小，边长取平方根
		rate = Math.sqrt(rate);
		
		System.out.println(curSize);
		System.out.println(rate);
		
		// A source already under the target gives a rate below 1; forcing it to 1 keeps the
		// original dimensions instead of enlarging them.
		if(rate < 1.0)
        {
			System.out.println(rate);
            rate = 1;
        }
		
		int newWidth = (int) (img.getWidth(null) / rate);
        int newHeight = (int) (img.getHeight(null) / rate);
        System.out.println(newWidth);
        System.out.println(newHeight);
        return this.compress(newWidth, newHeight, img);
    }
	
	public long getTargetSize() {
		return targetSize;
	}

	public void setTargetSize(long targetSize) {
		this.targetSize = targetSize;
	}
	
}
