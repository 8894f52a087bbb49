/*
 * Describes one target of a custom push, either an alias (type 0) or a topic (type 1), by name,
 * and renders it as a small JSON object string.
 */
package net.selbedor.ePoster.bean.mipush;

/** 
* <p>Description: 自定义推送的目标成员 </p>  
*/
public class AliasTopic {
	
	public static final int TYPE_ALIAS = 0;
	public static final int TYPE_TOPIC = 1;
	
	public String name = "";
	public int type = TYPE_ALIAS;
	                                                
	public AliasTopic(){                 
		                                 
	}                                    
	                                     
	public AliasTopic(int type, String name){ 
		this.type = type;                
		this.name = name;                
	}                                    
	                                     
	@Override                            
	public String toString(){            
		// For type 1 and name "news" this returns {"type":1,"name":"news"}.
		return "{\"type\":" + type + ",\"name\":\""+name+"\"}";
	}                                    

}
