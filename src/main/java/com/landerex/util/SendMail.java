/*
 * Builds and sends an HTML email over SMTP with JavaMail, one message per instance. A constructor
 * picks the login account, sets the SMTP host and auth flag in the JVM-wide system properties, and
 * creates an empty MimeMessage and Multipart. Setters then fill the subject, sender and recipients
 * on the message and append body and attachment parts to the Multipart. sendout attaches the
 * Multipart, opens its own SMTP session and sends. The send, sendAll and webSend methods run that
 * sequence in a fixed order, and emailcheck pulls addresses out of free text.
 */
package com.landerex.util;

import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * 邮件发送工具类
 */
public class SendMail {
	/**
	 * Setters log and swallow their exceptions and return false, so callers learn of failures only
	 * through the boolean results.
	 */
	private Logger log = Logger.getLogger(getClass());
	private MimeMessage mimeMsg; //MIME邮件对象
	private Session session; //邮件会话对象
	private Properties props; //系统属性
	private boolean needAuth = false; //smtp是否需要身份认证
	private String username;
	private String password;
	private String from;
	/**
	 * Directory prefix that sendAll joins with the platform file separator to each attachment
	 * name.
	 */
	public String url = "";
	/**
	 * Charset read from config, written into both the meta tag and the content type of the body
	 * part.
	 */
	public String emailcharset = "";
	/**
	 * Ten rotation sender accounts, filled by the static block below with indexes 0 to 9; all
	 * share EmailFromPwd as their password.
	 */
	public static final ArrayList<String> EmailFrom=new ArrayList<String>();
	public static final String EmailFromPwd=Config.value("email.EmailFromPwd");
	/**
	 * Static, so the rotation position is shared by every instance; it starts at -1 so the first
	 * getEmailFrom call returns index 0.
	 */
	public static int EmailFromNow=-1;
	static{
        for(int idx=0;idx<10;idx++)
        	EmailFrom.add("service"+idx+"@mail.example");
    }
	
	//multipart对象,邮件内容,标题,附件等内容均添加到其中后再生成MimeMessage对象
	private Multipart mp;

	/**
	 * Constructor
	 */
	public SendMail() {
		this(false);
	}
	
	/**
	 * 
	 * @param isFromConfigFile 用户名和密码从配置文件获取
	 */
	public SendMail(boolean isFromConfigFile) {
		// With true the login comes from the email.username and email.password keys; otherwise the
		// next rotation account and the shared password are used.
		if(isFromConfigFile){
			username = Config.value("email.username");
			password = Config.value("email.password");
		}else{
			username=getEmailFrom();
			password=EmailFromPwd;
		}
		emailcharset = Config.value("email.charset");
		from = Config.value("email.from");
		// The host is put into props before createMimeMessage runs, so props is already filled
		// when the session is looked up.
		setSmtpHost(Config.value("email.SmtpHost"));
		createMimeMessage();
		setNeedAuth(true); //需要身份认证
	}
	
	//轮流使用发件账号
	private String getEmailFrom(){
       // Advances the shared index and wraps it. With ten accounts, calls return indexes 0, 1 … 9
       // and then 0 again.
       EmailFromNow++;
       if(EmailFromNow>=EmailFrom.size())
       	EmailFromNow=0;
       return EmailFrom.get(EmailFromNow);
	}

	/**
	 * @param smtp 邮件发送服务器
	 */
	public SendMail(String smtp) {
		// Sets only host, message and auth; username, password and from keep their defaults in
		// this constructor.
		setSmtpHost(smtp);
		createMimeMessage();
		setNeedAuth(true); //需要身份认证
	}

	/**
	 * @param hostName String
	 */
	public void setSmtpHost(String hostName) {
		log.info("设置系统属性：mail.smtp.host = "+hostName);
		// System.getProperties returns the JVM's live property object, so host and auth settings
		// written here are seen by every instance in the process.
		if (props == null)
			props = System.getProperties(); //获得系统属性对象
		props.put("mail.smtp.host", hostName); //设置SMTP主机
	}

	/**
	 * @return boolean
	 */
	public boolean createMimeMessage() {
		try {
			log.info("准备获取邮件会话对象！");
			Session.getDefaultInstance(props, null); //获得邮件会话对象
		} catch (Exception e) {
			log.info("获取邮件会话对象时发生错误！",e);
			return false;
		}

		log.info("准备创建MIME邮件对象！");
		try {
			// The Multipart collects body and attachment parts, and sendout sets it as the message
			// content.
			mimeMsg = new MimeMessage(session); //创建MIME邮件对象
            mp = new MimeMultipart();
			return true;
		} catch (Exception e) {
			log.info("创建MIME邮件对象失败！",e);
			return false;
		}
	}

	/**
	 * @param need boolean
	 */
	public void setNeedAuth(boolean need) {
		log.info("设置smtp身份认证：mail.smtp.auth = "+need);
		if (props == null)
			props = System.getProperties();
		// Stored as the strings "true" or "false" because JavaMail reads this option as a string
		// property.
		if (need) {
			props.put("mail.smtp.auth", "true");
		} else {
			props.put("mail.smtp.auth", "false");
		}
	}

	/**
	 * @param mailSubject 邮件主题  mailSubject
	 * @return boolean
	 */
	public boolean setSubject(String mailSubject) {
		return setTitle(mailSubject);
	}

	/**
	 * @param mailSubject 邮件主题
	 * @return boolean
	 */
	public boolean setTitle(String mailSubject) {
		log.info("设置邮件主题！");
		try {
			mimeMsg.setSubject(mailSubject);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.info("设置邮件主题发生错误！",e);
			return false;
		}
	}


	/**
	 * @param mailBody String
	 */
	public boolean setBody(String mailBody) {
		try {
			//设置邮件正文
		 	BodyPart bp = new MimeBodyPart();
            // The meta tag is prepended to the HTML so mail clients that read the markup see the
            // same charset as the MIME header. A second call adds a second body part rather than
            // replacing the first.
            bp.setContent("<meta http-equiv=Content-Type content=text/html; charset="+emailcharset+">" + mailBody, "text/html;charset="+emailcharset);
            mp.addBodyPart(bp);
			return true;
		} catch (Exception e) {
			log.info("设置邮件正文时发生错误！",e);
			return false;
		}
	}

	/**
	 * @param filename String 邮件附件
	 */
	public boolean addFileAffix(String filename) {

		log.info("增加邮件附件：" + filename);
		try
		{
			BodyPart bp = new MimeBodyPart();
			// The file is not read here; FileDataSource is read only when the message is written
			// in sendout, so a missing file fails the send there.
			FileDataSource fileds = new FileDataSource(filename);
			bp.setDataHandler(new DataHandler(fileds));
			// The attachment name is the last path element of filename, as FileDataSource.getName
			// returns it.
			bp.setFileName(fileds.getName());
			mp.addBodyPart(bp);
			return true;
		} catch (Exception e) {
			log.info("增加邮件附件：" + filename + "发生错误！",e);
			return false;
		}
	}

	/**
	 * @param filePath String 附件路径
	 * @param fileName String 附件显示名称
	 * @return boolean
	 */
	public  boolean addFileAffix(String filePath,String fileName)
	{
		log.info("增加邮件附件：" + filePath);
		try
		{
			BodyPart bp = new MimeBodyPart();
			FileDataSource fileds = new FileDataSource(filePath);
			bp.setDataHandler(new DataHandler(fileds));
			// encodeText leaves an ASCII name unchanged and turns a name with other characters
			// into an RFC 2047 encoded word, so non-ASCII display names survive the header.
			bp.setFileName(MimeUtility.encodeText(fileName));
			mp.addBodyPart(bp);
			return true;
		} catch (Exception e) {
			log.info("增加邮件附件：" + filePath + "发生错误！",e);
			return false;
		}
	}

	/**
	 * @return boolean
	 */
	public boolean setFrom() {
		// Passing null keeps the from value set by the constructor.
		return setFrom(null);
	}

	/**
	 * @param fromstr
	 * @return boolean
	 */
	public boolean setFrom(String fromstr) {
		log.info("设置发信人！");
		try {
			if(fromstr!=null)
				fromstr = fromstr.trim();
			// A trimmed argument that passes the CF check replaces the stored from value, so later
			// calls on the same instance keep it.
			if(CF.isNNull(fromstr)){
				this.from = fromstr;
			}
			if(CF.isNull(from)){
				// The address is always the login username; from is used only as the display name
				// next to it.
				mimeMsg.setFrom(new InternetAddress(this.username)); //设置发信人
			}else{
				mimeMsg.setFrom(new InternetAddress(this.username,this.from)); //设置发信人
			}
			return true;
		} catch (Exception e) {
			log.info("设置发信人！出现错误",e);
			return false;
		}
	}

	/**
	 * @param to String
	 * @return boolean
	 */
	public boolean setTo(String to) {
		if (to == null)
			return false;
		try {
			try{
			// Re-decodes the default-charset bytes as ISO-8859-1; if that throws, to keeps its
			// original value. InternetAddress.parse accepts a comma-separated list.
			to=new String(to.getBytes(),"iso-8859-1");
			}catch(Exception exx){}
			mimeMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			return true ;
		} catch (Exception e) {
			log.error("收件人的地址出现错误",e);
			return false ;
		}
	}

	/**
	 * @param cc String
	 * @return boolean
	 */
	public boolean setCC(String cc) {
		if (cc == null)
			return false;
		String[] tempto = cc.split(",");
		// Up to 100 comma-separated entries are passed through unchanged.
		if(tempto.length>100){
			StringBuffer sb = new StringBuffer();
			for(int i=1;i<100;i++){
				sb.append(tempto[i]+",");
			}
			cc = sb.toString();
			cc = cc.substring(0,cc.length()-1);
		}
		try {
			try{
				cc=new String(cc.getBytes(),"iso-8859-1");
			}catch(Exception exx){}
			mimeMsg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			return true ;
		} catch (Exception e) {
			return false ;
		}
	}

	/**
	 * @param copyto String
	 * @return boolean
	 */
	public boolean setCopyTo(String copyto) {
		if (copyto == null)
			return false;
		try {
			// Uses the CC type, like setCC, and replaces any CC list set earlier without the
			// re-encoding step.
			mimeMsg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(copyto));
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * @return boolean
	 */
	public boolean sendout() {
		try {
			mimeMsg.setContent(mp);
			// saveChanges fills headers such as Message-ID and MIME types from the content before
			// the message is written.
			mimeMsg.saveChanges();
			log.info("正在发送邮件....");
			// A fresh session from the same props, so the host and auth values set by the
			// constructor are the ones used.
			Session mailSession = Session.getInstance(props, null);
			Transport transport = mailSession.getTransport("smtp");
			// The connection logs in with the account chosen at construction; getAllRecipients
			// gathers both TO and CC addresses.
			transport.connect((String)props.get("mail.smtp.host"), username, password);
			transport.sendMessage(mimeMsg, mimeMsg.getAllRecipients());
			log.info("发送邮件成功！");
			transport.close();

			return true;
		} catch (Exception e) {
			log.info("邮件发送失败！\r\n",e);
			System.out.println(e.getMessage()+"\r\n");
			e.printStackTrace();
			return false;
		}
	}

	public boolean send(String subject, String to, String content){

		// The content is centred and given a gb2312 meta tag; setBody then adds a second meta tag
		// with the configured charset.
		String mailbody = "<meta http-equiv=Content-Type content=text/html; charset=gb2312><div align=center>"+content+"</div>";
			// Each step stops at the first failure, so nothing is sent unless all earlier setters
			// succeeded.
			if (!setSubject(subject)) return false;
			if (!setBody(mailbody)) return false;
			if (!setTo(to)) return false;
			if (!setFrom()) return false;
			if (!sendout()) return false;
		return true;
	}

	public boolean simplySend(String from,String subject, String to, String content){
		boolean sendok = true;
		String mailbody = content;
		// Unlike send, every step runs even after a failure; the subject result is ignored and any
		// other failure makes the result false.
		setSubject(subject);
		if (!setBody(mailbody)) sendok = false;
		if (!setTo(to)) sendok = false;
		if (!setFrom(from)) sendok = false;
		if (!sendout()) sendok = false;
		return sendok;
	}

	/* 发送用户密码邮件*/
	public boolean sendpwd( String to, String content) {
		return send("您在PIM上面的用户密码",to,content);
	}

	/*发送带两个附件的邮件*/
    public boolean sendAll( String subject,
                            String to,
                            String content,
                            String filename1,
                            String filename2
                          )   {

         boolean sendok = true;

   		 String mailbody = content;

         if (!setSubject(subject)) sendok = false;


         if (!setBody(mailbody)) sendok = false;

         if (!setTo(to)) sendok = false;
         if (!setFrom()) sendok = false;


         // 增加附件
         String tempname1 = this.url+java.io.File.separator+filename1;
         String tempname2 = this.url+java.io.File.separator+filename2;
         // The second attachment is tried only if the first was added; sendout is still attempted
         // either way.
         if (!addFileAffix(tempname1))
            {
              sendok = false;
            } else
            {
                if (!addFileAffix(tempname2))
                {
                   sendok = false;
                 }
              }

        if (!sendout()) sendok = false;

        return sendok;
      }

    public boolean webSend(String from,String subject,String to,String content,ArrayList filenamearr){
        boolean sendok = true;

		String mailbody = content;

        String to_1 = "";

        String to_2 = "";

        // The first address becomes TO and the rest become CC. For "a@x,b@y,c@z", to_1 is "a@x"
        // and to_2 is "b@y,c@z" once the trailing comma is removed.
        String[] tempto = to.split(",");


		if(tempto.length==1){
			to_1 = tempto[0];
		}else if(tempto.length>1){
			to_1 = tempto[0];
			for(int i=1;i<tempto.length;i++)
				to_2 += tempto[i]+",";
		}else{
			to_1 = "";
		}


		if(to_2==null || to_2.equals("")){
			to_2="";
	    }else if(to_2.substring(to_2.length()-1,to_2.length()).equals(",")){
			to_2 = to_2.substring(0,to_2.length()-1);
		}

        if (!setSubject(subject)) sendok = false;
        if (!setFrom(from)) sendok = false;
        if (!setBody(mailbody)) sendok = false;

        // Parts shorter than two characters, including an empty one, are skipped without marking
        // the result false.
        if(to_1.length()>1&&!setTo(to_1))    sendok = false;
        if(to_2.length()>1&&!setCC(to_2)) { sendok = false; System.out.println("=="); }

		if(filenamearr!=null&&filenamearr.size()>0){
			for(int i=0;i<filenamearr.size();i++){
				// Results are ignored, so a failed attachment does not change the returned value.
				addFileAffix((String)filenamearr.get(i));
			}
		}

		if (!sendout()) sendok = false;

		return sendok;
	}
	public boolean webSend(String from,String subject,String to,String content,ArrayList<String> filePathArr,ArrayList<String> filenameArr){
       	 	 boolean sendok = true;

             String mailbody = content;

             String to_1 = "";

             String to_2 = "";

             String[] tempto = to.split(",");


			if(tempto.length==1){
				to_1 = tempto[0];
			}else if(tempto.length>1){
				to_1 = tempto[0];
				for(int i=1;i<tempto.length;i++)
					to_2 += tempto[i]+",";
			}else{
				to_1 = "";
			}


			if(to_2==null || to_2.equals("")){
				to_2="";
		    }else if(to_2.substring(to_2.length()-1,to_2.length()).equals(",")){
				to_2 = to_2.substring(0,to_2.length()-1);
			}

             if (!setTitle(subject)) sendok = false;
             if (!setFrom(from)) sendok = false;
             if (!setBody(mailbody)) sendok = false;

             if(to_1.length()>1&&!setTo(to_1))    sendok = false;
             if(to_2.length()>1&&!setCC(to_2)) { sendok = false; System.out.println("=="); }

     		if(filePathArr!=null&&filePathArr.size()>0){
     			for(int i=0;i<filePathArr.size();i++){
     				// Paths and display names are matched by index, so filenameArr must hold at
     				// least as many entries as filePathArr.
     				addFileAffix(filePathArr.get(i),filenameArr.get(i));
     			}
     		}

     		if (!sendout()) sendok = false;

     		return sendok;
    }

    public void destory() {

    }

	public synchronized String emailcheck(String strEMail) {
		String strFMail = "";
		int nIndex = strEMail.indexOf("@");
                int n1=0, n2=0;
                int len = strEMail.length();
                int nDotSign=0;
                int nSuc=0;
		// An '@' at position 0 ends the scan, since the loop needs an index above zero.
		while(nIndex > 0) {
			if (strFMail.length() > 0) strFMail += ",";

                        nSuc = 1;
                        for(n1=nIndex-1; n1>=0; n1--)
                        {
                          char ch = strEMail.charAt(n1);
                          if ((ch>='0' && ch<='9') ||
                              (ch>='A' && ch<='Z') ||
                              (ch>='a' && ch<='z') ||
                              ch=='.' ||
                              ch=='-' ||
                              ch=='_')
                            continue;
                          break;
                        }
                        // n1 stopped on the first character that is not allowed, or at -1, so
                        // adding one gives the start of the local part.
                        n1 += 1;
                        // Rejected when no allowed character comes before the '@'.
                        if (nIndex - n1 < 1) nSuc = 0;

                        nDotSign = 0;
                        for(n2=nIndex+1; n2<len; n2++)
                        {
                          char ch = strEMail.charAt(n2);
                          if (ch=='.') nDotSign = 1;
                          // A second '@' before a stopping character rejects the candidate.
                          if (ch=='@') {
                            nSuc=0;
                            break;
                          }
                          if ((ch>='0' && ch<='9') ||
                              (ch>='A' && ch<='Z') ||
                              (ch>='a' && ch<='z') ||
                              ch=='.' ||
                              ch=='-' ||
                              ch=='_')
                            continue;
                          break;
                        }
                        if (n2 - nIndex <= 3) nSuc=0;
                        if (nSuc==1) strFMail += strEMail.substring(n1, n2);
                        // Stops when the stopping character is the last one or the end was
                        // reached, so nothing is left to scan.
                        if (n2 >= len - 1) return strFMail;

			// Rescans only the text after the stopping character, so indexes restart at zero for
			// the remainder.
			strEMail = strEMail.substring(n2+1, len);
                        len = strEMail.length();
			nIndex = strEMail.indexOf("@");
		}
		return strFMail;
	}

	public static void main(String[] args){
		// The no-argument constructor logs in with the next rotation account.
		SendMail mail = new SendMail();
		boolean ss=mail.webSend("asdfasdf", "11出来混得", "recipient@mail.example","yo<span style=\"color:red\">yo</span>yoyo",null);
		System.out.println(ss);
	}

}
