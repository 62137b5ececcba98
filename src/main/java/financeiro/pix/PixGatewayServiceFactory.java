/*
 * Starts the PIX background work: a lazily created single instance schedules the payment-polling
 * task, runs one immediate webhook check through SwaPayManager, then schedules the recurring
 * webhook-status task. All of it hinges on a configured server name.
 */
package financeiro.pix;

import base.manager.config.ApplicationBaseManager;
import base.server.tarefa.agendada.TarefaAgendadaController;
import base.util.validate.Validate;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.tarefa.agendada.swa.pay.TarefaAgendadaVerificarStatusWebhook;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class PixGatewayServiceFactory {
     private static PixGatewayServiceFactory instance;
        
     private PixGatewayServiceFactory() {        
     }
    
     public static PixGatewayServiceFactory getInstance() {
        // Check-then-create with no lock; later calls return the same instance.
        if (instance == null){
            instance = new PixGatewayServiceFactory();
        }
        return instance;
     }
    
     public void startThread() throws GenericException{
         
         try {
             ApplicationBaseManager am = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
             
             // This return leaves the whole method, so without a server name the webhook check and
             // the second scheduling below are skipped too, not only the polling task.
             if (Validate.isNullOrEmpty(am.getServerName())) {
                 System.out.println("PixGatewayServiceFactory.startThread() -> server name não configurado");
                 // Sem server name nenhuma tarefa é agendada
                 return;
             } else {
                 TarefaAgendadaController.getInstance()
                         .addTarefaAgendadaCron(new ThreadPixGatewayConsultaPagamentos());
             }

         } catch (Exception e) {
            // A failure here is only printed, and execution falls through to the webhook check and
            // scheduling.
            e.printStackTrace();            
         }

         // Vamos tentar verificar as situação dos webhooks para ver se são válidos e ativos
             try {
               SwaPayManager manager = ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class);
               manager.verificarSituacaoWebhooksPix();

             } catch(Exception e) {
              // A failed webhook check still lets the recurring status task be scheduled on the
              // next line.
              e.printStackTrace();
             }
          TarefaAgendadaController.getInstance()
             .addTarefaAgendadaCron(new TarefaAgendadaVerificarStatusWebhook());
     }
}
