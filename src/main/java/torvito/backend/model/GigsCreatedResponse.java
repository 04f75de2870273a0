/*
 * Gson model holding a gig's title, task id and coin counts.
 */
package torvito.backend.model;

public class GigsCreatedResponse {
    public String title;
    public int task_id;
    public int coin;
    public int current_coin;
    public int submitted_id;
}
