package lite.lighting.edge.edgelightinglite;

/**
 * One stored app row. _active is 1 when the app is selected and 0 otherwise. A _color of 0 makes
 * the list fall back to the default tint.
 */
public class Application {
    //private variables
    int _id;
    String _path;
    String _name;
    int _appNo;
    int _active;
    int _color;
    // Empty constructor
    public Application(){

    }
    // constructor
    public Application(int id, String _path, String _name,int _appNo, int _active){
        this._id = id;
        // The second argument is the path (package name) and the third the display name.
        this._path = _path;
        this._name = _name;
        this._appNo=_appNo;
        this._active=_active;
    }

    /**
     * Same as above but also sets the colour; the shorter constructor leaves _color at 0.
     */
    public Application(int id, String _path, String _name,int _appNo, int _active,int color){
        this._id = id;
        this._path = _path;
        this._name = _name;
        this._appNo=_appNo;
        this._active=_active;
        this._color = color;
    }
    // getting ID
    public int get_id(){
        return this._id;
    }
    // setting id
    public void set_id(int id){
        this._id = id;
    }
    // getting path
    public String get_path(){
        return this._path;
    }
    // setting path
    public void set_path(String path){
        this._path = path;
    }
    // getting name
    public String get_name(){
        return this._name;
    }
    // setting name
    public void set_name(String name){
        this._name = name;
    }
    // get app no
    public int get_appNo(){
        return this._appNo;
    }
    // set appno
    public void set_appNo(int a){
        this._appNo = a;
    }
    // get active
    public int get_active(){
        return this._active;
    }
    // set active
    public void set_active(int b){
        this._active = b;
    }
    public int get_color() {
        return _color;
    }

    public void set_color(int _color) {
        this._color = _color;
    }
}
