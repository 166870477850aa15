/*
 * Crops a region out of an image read from a path or a byte array and writes it as a JPEG.
 * Constructors record the source, output location, crop size and origin, and optionally the size
 * the image was shown at on a page. compress loads the image. reCalcSize then turns the page-space
 * origin and size into real pixels and keeps them inside the image, and cut crops and writes using
 * those fields. reCalcSize overwrites the fields in place, so a second compress call starts from
 * values that were already adjusted.
 */
package com.landerex.util.compresspic;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片剪切
 */
public class CompressPicCut extends CompressPic {
	//输出图片x坐标
	private int x;
	//输出图片y坐标
	private int y;
	//图片在页面中显示的宽度
	private int imgShowWidth;
	//图片在页面中现实的高度
	private int imgShowheight;
	public CompressPicCut(String inputPath, String outputDir,String outputFileName){
		setArgs(outputDir, outputFileName);
		setInputPath(inputPath);
	}
	public CompressPicCut(String inputPath, String outputDir,String outputFileName,int width, int height){
		this(inputPath, outputDir,outputFileName);
		setWidthAndHeight(width,height);
	}
	
	/**
	 * @param inputPath
	 * @param outputDir
	 * @param outputFileName
	 * @param outWidth		输出宽度
	 * @param outHeight		输出高度
	 * @param x				剪切开始的x坐标
	 * @param y				剪切开始的y坐标
	 * @param imgShowWidth	图片显示的宽
	 * @param imgShowHeight	图片显示的高
	 */
	public CompressPicCut(String inputPath,String outputDir,String outputFileName,
			int outWidth,int outHeight,int x,int y,int imgShowWidth,int imgShowHeight){
		// Chains to the seven-argument path constructor, then records the display size; if it is
		// never set it stays zero, which reCalcSize treats as shown at real size.
		this(inputPath, outputDir, outputFileName,outWidth,outHeight, x, y);
		setImgShowWidthHeight(imgShowWidth,imgShowHeight);
	}
	
	public CompressPicCut(String inputPath,String outputDir,String outputFileName,
			int outWidth,int outHeight,int x,int y){
		setArgs(outputDir, outputFileName);
		setInputPath(inputPath);
		setWidthAndHeight(outWidth,outHeight);
		setXY(x,y);
	}
	
	/**
	 * 
	 * @param fileBuf 输入流
	 * @param outputDir
	 * @param outputFileName
	 * @param outWidth
	 * @param outHeight
	 * @param x
	 * @param y
	 * @param imgShowWidth
	 * @param imgShowHeight
	 */
	public CompressPicCut(byte[] fileBuf,String outputDir,String outputFileName,
			int outWidth,int outHeight,int x,int y,int imgShowWidth,int imgShowHeight){
		this(fileBuf, outputDir, outputFileName, outWidth, outHeight,x,y);
		setImgShowWidthHeight(imgShowWidth, imgShowHeight);
	}
	
	public CompressPicCut(byte[] fileBuf,String outputDir,String outputFileName,
			int outWidth,int outHeight,int x,int y){
		this(fileBuf, outputDir, outputFileName);
		setWidthAndHeight(outWidth,outHeight);
		setXY(x,y);
	}
	
	public CompressPicCut(byte[] fileBuf,String outputDir,String outputFileName){
		setArgs(outputDir, outputFileName);
		setFileBuf(fileBuf);
	}
	public CompressPicCut(byte[] fileBuf,String outputDir,String outputFileName,int width,int height){
		this(fileBuf, outputDir, outputFileName);
		setWidthAndHeight(width,height);
	}
	
	/**
	 * 重新计算 输出图片的大小
	 * @param src
	 */
	private void reCalcSize(Image src){
		int w = src.getWidth(null);
		int h = src.getHeight(null);
		//需要输出的宽比图片宽大，设置与图片同样的
		if(w<outputWidth){
			outputWidth = w;
		}
		//需要输出的高比图片的高大，设置与图片同样的
		if(h<outputHeight){
			outputHeight = h;
		}
		// A zero display width means no display size was given, so both display sides take the
		// real size and the scaling steps below are skipped.
		if(imgShowWidth == 0){
			imgShowWidth = w;
			imgShowheight = h;
		}
		if(x<0){
			x = 0;
		}
		if(x>w){
			x = w;
		}
		if(y<0){
			y = 0;
		}
		if(y>h){
			y = h;
		}
		//图片显示的宽 与 图片真实宽不一致
		if(w != imgShowWidth){
			//计算比例
			double rateW = w*1.0/imgShowWidth;
			// Example from main with a real 720x400 image shown at 360x200: rateW is 2.0, so x
			// goes from 310 to 620 and the width from 120 to 240.
			x = (int)(x*rateW);
			outputWidth = (int)(outputWidth*rateW);
		}
		//截取输出宽度在大小 限定
		if(outputWidth>w){
			outputWidth = w;
		}
		// Moves the origin left instead of shrinking the crop, so the full width is kept: 620+240
		// exceeds 720, so x becomes 480.
		if(x+outputWidth>w){
			x = w-outputWidth;
		}
		//图片显示的高 与 图片真实高不一致
		if(h != imgShowheight){
			//计算比例
			double rateH = h*1.0/imgShowheight;
			y = (int)(y*rateH);
			outputHeight = (int)(outputHeight*rateH);
		}
		//截取输出长度在大小 限定
		if(outputHeight>h){
			outputHeight = h;
		}
		// The same rule applies vertically: y 200 scales to 400 and the height to 240, which
		// overflows 400, so y moves to 160.
		if(y+outputHeight>h){
			y = h-outputHeight;
		}
	}
	/**
	 * 剪切
	 * @param src
	 * @return
	 */
	private boolean cut(Image src){
		try {
			String dir = null;
			// 根据原图与目标图构造剪切类对象
			ImageFilter cropFilter = new CropImageFilter(x, y, outputWidth,outputHeight);
			Image img = Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(src.getSource(), cropFilter));
			// The canvas is exactly the crop size, and the cropped image is drawn at its origin.
			BufferedImage tag = new BufferedImage(outputWidth, outputHeight,
					BufferedImage.TYPE_INT_RGB);
			Graphics g = tag.getGraphics();
			g.drawImage(img, 0, 0, null); // 绘制剪切后的图

			g.dispose();
			// 输出为文件

			createOutPutDir();
			// The directory and file name are joined by plain concatenation, with no separator
			// added.
			dir = outputDir + outputFileName;

			
			File f = new File(dir);
			ImageIO.write(tag, "JPEG", f);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public boolean compress() throws Exception {
		Image img = getImage();
		// Order matters: cut reads x, y and the output size that reCalcSize has just rewritten.
		reCalcSize(img);
		return cut(img);
	}
	public void setXY(int x,int y){
		this.x = x;
		this.y = y;
	}
	
	public int getImgShowWidth() {
		return imgShowWidth;
	}
	
	public void setImgShowWidthHeight(int imgShowWidth,int imgShowheight) {
		this.imgShowWidth = imgShowWidth;
		this.imgShowheight = imgShowheight;
	}
	
	public static void main(String[] args) {
		CompressPicCut cut = new CompressPicCut("d://PIM20120814055505875rxof.jpg", "d:/test","PIM20120814055505875rxof.jpg",120,120,310,200,360,200);
		try {
			cut.compress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
