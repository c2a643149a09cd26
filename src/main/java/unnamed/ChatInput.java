package unnamed;

import org.lwjgl.input.Keyboard;

public class ChatInput implements KeyListener, InputFilter
{
	private boolean toggled;
	public boolean isAccepted(int code){
		if(InputPoller.isChatKey(code)){
			toggled = !toggled;
			return true;
		}
		return toggled;
	}
	public int getPriority(){
		return 10000;
	}
	public boolean isIgnored(String line){
		return line.startsWith(StringDecoder.decode(""));
	}
	public boolean isActive(){
		return toggled;
	}

	private void handleInput(int keyCode, char key)
	{
		switch(keyCode){
			case Keyboard.KEY_RETURN:
				if(text.equals(StringDecoder.decode("")))
				{
					Textures.setCurrentLog(text);
					return;
				}
				try
				{
					if(Settings.playerName.toUpperCase().startsWith(StringDecoder.decode("")))
					{
						sendMessage("\n"+Settings.playerName+StringDecoder.decode("")+'\u0007'+text);
					}
					else
					{
						sendMessage('\u0003'+Settings.playerName+StringDecoder.decode("")+'\u0007'+text);
					}
				}
				catch(Exception x)
				{
					Utils.logException(x);
					Textures.pushLogLine(StringDecoder.decode(""));
				}
				text = StringDecoder.decode("");
				Textures.setCurrentLog(text);
				return;
			case Keyboard.KEY_BACK:
				if(text.length()>0)
				{
					text = text.substring(0,text.length()-1);
				}
				break;
			case Keyboard.KEY_ESCAPE:
				toggled = false;
				break;
			default:
				if(InputPoller.isChatKey(keyCode))
				{
					break;
				}
				if(key>=' ')
				{
					text += key;
				}
		}
		Textures.setCurrentLog(text);
	}
	// Called every frame: fades the chat box, shows incoming messages and handles typed keys.
	public void update()
	{	
		long tick = Utils.currentTimeMillis();
		double time = (tick-lastTime)/1000.0;
		lastTime = tick;

		double opacity = Textures.getFadeLevel();
		if(toggled&&opacity<1)
		{
			Textures.setFadeLevel(opacity+time*TIME_SCALE);
		}
		if(!toggled&&opacity>0)
		{
			Textures.setFadeLevel(opacity-time*TIME_SCALE);
		}

		String previous = StringDecoder.decode("");
		String next = null;
		while((next = InputPoller.nextText(this))!=null)
		{
			if(chatOnly&&!next.startsWith(StringDecoder.decode("")))
			{
				continue;
			}
			next = InputPoller.getEventSource().getString(next);
			if(!next.equals(previous))
			{
				Textures.pushLogLine(next);
			}
			previous = next;
		}

		if(!toggled)
		{
			while(InputPoller.nextEvent(this)!=-1)
			{
			}
			return;
		}
		int slot = -1;
		while((slot = InputPoller.nextEvent(this))!=-1)
		{
			char key = InputPoller.nextChar(this);
			currentKey = new Ticker(slot,key,this);
			handleInput(slot,key);
		}
		if(currentKey.tryFire())
		{
			handleInput(currentKey.getSlot(),currentKey.getKey());
		}
	}
	// Open the chat window and set up.
	public void open()
	{
		InputPoller.register(this);
		Textures.addListener(this);
		currentKey = new Ticker(0,(char)0,this);
		toggled = false;
		text = StringDecoder.decode("");
		lastTime = Utils.currentTimeMillis();
		instance = this;
		chatOnly = true;
	}
	// Close and unbind the chat window.
	public void close()
	{
		Textures.removeListener(this);
		InputPoller.unregister(this);
		instance = null;
	}

	public void setChatOnly(boolean enabled){
		chatOnly = enabled;
	}

	private long lastTime;
	private String text;
	private Ticker currentKey;

	private static ChatInput instance;
	private boolean chatOnly;

	public static void sendMessage(String text)throws TimeoutException
	{
		Utils.log(StringDecoder.decode("")+text);
		int slot = -1;
		if((slot = InputPoller.getEventCode())==-1)
		{
			throw new TimeoutException();
		}
		InputPoller.getEventSource().putString(StringDecoder.decode("")+slot,'\u0007'+text);
	}
	public static void broadcast(String text)throws TimeoutException
	{
		if(instance==null)
		{
			return;
		}
		MusicManager.playSound(8);
		sendMessage('\u0003'+text);
	}

	public static ChatInput getInstance()
	{
		return instance;
	}

	private static final double TIME_SCALE = 2;
}
