/*
 * Doubly linked list of objects, each carrying a Trace chain of int types, with one internal
 * cursor that most methods read or move. A null cursor with initiate set means "before the first
 * element", so getNext then yields first and clears initiate; getFirst does not clear it. A null
 * cursor without initiate means no position. commonType is set and read by callers, and neither
 * clone nor cloneNext copies it.
 */
package Sav.Processor;

public class PList
{
   Element first,last,current;
   boolean initiate;
   int commonType;
   class Element
   { Object object;
     Trace types;
     Element back,next;
     Element(int type, Object object) {this.object=object; types=new Trace(type);}
     Element(Trace types, Object object) {this.object=object; this.types=types;}
   }
   /**
    * Appends at the end without moving the cursor.
    */
   public PList add(int type, Object object){
     Element l= new Element(type,object);
     if(last==null) first=l;
     else {l.back=last; last.next=l;}
     last=l;
     return(this);
   }
   public PList add(Trace types, Object object){
     Element l= new Element(types,object);
     if(last==null) first=l;
     else {l.back=last; last.next=l;}
     last=l;
     return(this);
   }
   public PList add(Object object) {
     return(add(0,object));
   }
   /**
    * Copies lf from its cursor to its end, sharing each Trace, and leaves lf's cursor null.
    */
   public PList addList(PList lf) {
     for (;lf.hasCurrent();)
     {  Object object=lf.getCurrent();
        add(lf.getTypes(),object);
        lf.getNext();
     }
     return(this);
   }
   /**
    * Objects are shared but each Trace is cloned, and the copy's cursor sits at the same position:
    * for [a,b,c] with the cursor on b, a and b are copied, the cursor is set on b's copy, and then
    * c is added.
    */
   public Object clone(){
      PList l= new PList(); l.initiate=initiate;
      Element f;
      if(current!=null) {
         for (f=first;f!=current;f=f.next) l.add((Trace)f.types.clone(),f.object);
         l.add((Trace)f.types.clone(),f.object); l.current=l.last;
      } else if(first==null) return(l);
      else {f=first; l.add((Trace)f.types.clone(),f.object);}
      for(f=f.next; f!=null; f=f.next) l.add((Trace)f.types.clone(),f.object);
      return(l);
   }
   public PList cloneNext(){
      PList lf= new PList(); lf.initiate=initiate;
      Element f;
      // Takes the elements after the cursor, or, with a null cursor, all of them if initiate is
      // set and none otherwise. Trace chains are shared, not cloned.
      if(current==null && !initiate) return(lf);
      if(current!=null) f=current.next;
      else f=first;
      for(;f!=null; f=f.next)
         lf.add(f.types,f.object);
      return(lf);
   }
   public int count(){
     int count=0;
     for (Element l=first; l!=null; l=l.next) count++;
     return(count);
   }
   public Object getBack(){
     // From a null cursor, going back starts at the last element whatever initiate says.
     if(current==null) {
       current=last;
       if(current==null) return(null);
       return(current.object);
     }
     current=current.back;
     if(current==null) return(null);
     return(current.object);
   }
   public Object getCurrent(){
     if(current==null) return(null);
     return(current.object);
   }
   public Object getFirst() {
     current=first;
     if(current==null) return(null);
     return(current.object);
   }
   public Object getLast() {
     current=last;
     if(current==null) return(null);
     return(current.object);
   }
   public Object getNext(){
     // A null cursor without initiate stays null, so a finished walk restarts only through init or
     // getFirst.
     if(current!=null) current=current.next;
     else if(initiate) {current=first;initiate=false;}
     if(current==null) return(null);
     return(current.object);
   }
   public int getType(){
     if(current==null) return(0);
     return(current.types.sign);
   }
   public int getType(int i){
     if(current==null || i<0) return(0);
     Trace types=current.types;
     int j=0;
     // Walks i links down the cursor's Trace chain; index 0 gives the same as getType().
     for(;j<i && types!=null;j++,types=types.next);
     return(types.sign);
   }
   public Trace getTypes(){
     if(current==null) return(null);
     return(current.types);
   }
   public boolean has(){
     // Returns true only when the list is empty, the same as isEmpty.
     if(first==null) return(true);
     return(false);
   }
   public boolean hasBack(){
     if(current==null || current.back==null) return(false);
     return(true);
   }
   public boolean hasCurrent() {
     if(current==null) return(false);
     return(true);
   }
   public boolean hasNext(){
     if((current!=null && current.next!=null) || (initiate && first!=null))
        return(true);
     return(false);
   }
   public boolean hasOne(){
     if(first==null) return(false);
     if(first==last) return(true);
     return(false);
   }
   public void init() {
     this.current=null; this.initiate=true;
   }
   /**
    * Puts the new element just before the cursor, or at the front when there is none; the cursor
    * stays on the element it was on.
    */
   public PList insert(int type, Object object){
     Element l= new Element(type,object);
     if(this.current==null) {
         l.next=this.first; if(first!=null) first.back=l; else last=l; first=l; return(this);
     } else if(current==first) first=l;
     else {l.back=current.back; l.back.next=l;}
     l.next=current; current.back=l;
     return(this);
   }
   public PList insert(PList lx) {
     if(!lx.hasCurrent()) return(this);
     // lx is read from its cursor on, and each element is placed before this list's cursor (at the
     // front without one), so lx's order is kept. lx's cursor ends null.
     Element c=current;
     // Pointing the cursor at first makes each insert land at the front in lx's order; on an empty
     // list current stays null and add appends instead.
     if(c==null) current=first;
     for (;lx.hasCurrent();)
     {  Object object=lx.getCurrent();
        if(current==null) add(lx.getTypes(),object);
        else insert(lx.getTypes(),object);
        lx.getNext();
     }
     current=c;
     return(this);
   }
   public PList insert(Trace types, Object object){
     Element l= new Element(types,object);
     if(this.current==null) {
         l.next=this.first; if(first!=null) first.back=l; else last=l; first=l; return(this);
     } else if(current==first) first=l;
     else {l.back=current.back; l.back.next=l;}
     l.next=current; current.back=l;
     return(this);
   }
   public PList insert(Object object) {
      return(insert(0,object));
   }
   public boolean isEmpty() {
      if(first==null) return(true);
      return(false);
   }
   public PList remove(){
     if(current==null) return(this);
     // Removing the first element puts the list before its new first element. Otherwise the cursor
     // moves to the previous element, so a getNext loop carries on: in [a,b,c], removing b leaves
     // the cursor on a, and getNext gives c.
     if(current==first) {
       first=current.next;
       if(first!=null) first.back=null;
       else last=null;
       current=null; initiate=true;
     } else if(current==last) {
       last=current.back; last.next=null; current=last;
     } else {
       current.back.next=current.next;
       current.next.back=current.back;
       current=current.back;
     }
     return(this);
   }
   public PList removeAll(){
     // initiate is left unchanged.
     first=last=current=null;
     return(this);
   }
   public PList removeBackAll() {
     if(current==null) return(this);
     // Elements before the cursor are dropped and the cursor becomes first.
     current.back=null; first=current;
     return(this);
   }
   public PList removeNextAll() {
     // Whenever initiate is set, even with a cursor, the whole list is cleared; otherwise the
     // elements after the cursor are cut off.
     if(initiate) {first=last=null; return(this);}
     if(current==null) return(this);
     current.next=null; last=current;
     return(this);
   }
   public void setType(int type){
     if(current==null) return;
     current.types.sign=type;
   }
   public void setType(int i, int type){
     if(current==null || i<0) return;
     Trace types=current.types;
     int j=0;
     for(;j<i && types!=null;j++,types=types.next);
     types.sign=type;
   }
   public void setTypes(Trace types){
     if(current==null) return;
     current.types=types;
   }
   public PList update(int type, Object object){
     if(current==null) return(this);
     current.object=object;
     current.types=new Trace(type);
     return(this);
   }
   public PList update(PList ln){
     // Overwrites this list's elements from its cursor with ln's elements from ln's cursor, pair
     // by pair, until either list runs out. Both cursors advance, and Trace chains are shared.
     for(;hasCurrent() && ln.hasCurrent();)
     {  Object object=ln.getCurrent();
        update(ln.getTypes(),object);
        getNext();
        ln.getNext();
     }
     return(this);
   }
   public PList update(Trace types, Object object){
     if(current==null) return(this);
      current.object=object;
      current.types=types;
      return(this);
   }
   public PList update(Object object){
      if(current==null) return(this);
      current.object=object;
      return(this);
   }
}
