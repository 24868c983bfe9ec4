/*
 * Pair of the chosen response action and the user's selection, set through the constructor and
 * only read afterwards.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

public class Response {
    String reponseAction = null;    
    String userSelection = null;

    public Response() {
    }
    public Response(String reponseAction ,String userSelection){
        this.reponseAction = reponseAction;
        this.userSelection = userSelection;
    }
    public String getReponseAction(){
        return this.reponseAction;
    }
    public String getUserSelection(){
        return this.userSelection;
    }
}
