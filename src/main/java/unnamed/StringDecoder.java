package unnamed;

public class StringDecoder
{

  // Works from the last character backwards, alternating between two rolling keys.
  public static String decode(String s){
    char ai[] = new char[s.length()];
    int i = ai.length-1;
    char ch = 'U';
    while(i>=0)
    {
      ai[i] = (char)(s.charAt(i)^ch);
      char next = (char)((i^ch)&0x3f);
      if(--i<0)
      {
        break;
      }
      ai[i] = (char)(s.charAt(i)^next);
      ch = (char)((i^next)&0x3f);
      i--;
    }
    return new String(ai);
  }
  
}
