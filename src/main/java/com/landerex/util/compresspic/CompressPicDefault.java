/*
 * Implements compress by choosing the output size from the target box and two flags, then handing
 * the decoded image to the base class's draw-and-encode step. Constructors take either a file path
 * or a byte array as the source, set the output location through setArgs, and optionally set the
 * box and the proportion flag.
 */
package com.landerex.util.compresspic;

import java.awt.Image;

/**
 * 图片压缩默认
 */
public class CompressPicDefault extends CompressPic {
	//是不是按照原图比例 默认是按照原图比例
	private boolean proportion = true;//等比例压缩：是,否:不等比例压缩
	//是否允许把比目标尺寸小的图放大
	//默认可以
	private boolean isBiggerCompress = true;
	/**
	 * setInputPath runs after setArgs, so the given path is the value that remains in inputPath.
	 */
	public CompressPicDefault(String inputPath, String outputDir,String outputFileName){
		setArgs(outputDir, outputFileName);
		setInputPath(inputPath);
	}
	//默认等比例压缩
	public CompressPicDefault(String inputPath, String outputDir,String outputFileName,int width, int height){
		this(inputPath, outputDir,outputFileName,width,height,true);
	}
	public CompressPicDefault(String inputPath, String outputDir,String outputFileName,int width, int height,boolean gp){
		this(inputPath, outputDir,outputFileName);
		this.setWidthAndHeight(width,height);
		this.proportion = gp;
	}
	//输入流
	public CompressPicDefault(byte[] inputBuf, String outputDir,String outputFileName){
		setArgs(outputDir, outputFileName);
		setFileBuf(inputBuf);
	}
	public CompressPicDefault(byte[] inputBuf, String outputDir,String outputFileName,int width, int height){
		this(inputBuf, outputDir,outputFileName,width,height,true);
	}
	public CompressPicDefault(byte[] inputBuf, String outputDir,String outputFileName,int width, int height,boolean gp){
		this(inputBuf, outputDir,outputFileName);
		this.setWidthAndHeight(width,height);
		this.proportion = gp;
	}
	
	@Override
	public boolean compress() throws Exception {
		Image img = this.getImage();
		int newWidth = 0;
		int newHeight = 0;
		double rate1 = 0.0;
		double rate2 = 0.0;
		//等比例 压缩
		if(proportion){
			rate1 = (double) img.getWidth(null) / this.outputWidth;
			rate2 = (double) img.getHeight(null) / this.outputHeight;
			// Taking the larger ratio makes the image fit inside the box. For example, an 800x400
			// source with a 120x120 box gives rate1 6.67 and rate2 3.33, so rate is 6.67 and the
			// output is 120x60.
			double rate = rate1 > rate2 ? rate1 : rate2;// 取比例大的进行压缩
			//比例小于1且不允许放大时 保持原尺寸
			if(rate < 1 && !this.isBiggerCompress){
				newWidth = img.getWidth(null);
				newHeight = img.getHeight(null);
			}else{
				// The int casts truncate, so a side can lose a pixel. A rate below 1 enlarges the
				// image: 60x30 into 120x120 gives rate 0.5 and an output of 120x60.
				newWidth = (int) (img.getWidth(null) / rate);
	            newHeight = (int) (img.getHeight(null) / rate);
			}
		}
		//不等比例
		else{
			// Non-proportional mode stretches the image to exactly the box, ignoring aspect ratio
			// and isBiggerCompress.
			newWidth = outputWidth;
			newHeight = outputHeight;
		}
		return this.compress(newWidth, newHeight, img);
	}
	public boolean isProportion() {
		return proportion;
	}
	public void setProportion(boolean proportion) {
		this.proportion = proportion;
	}
	public boolean isBiggerCompress() {
		return isBiggerCompress;
	}
	public void setBiggerCompress(boolean isBiggerCompress) {
		this.isBiggerCompress = isBiggerCompress;
	}
	
}
