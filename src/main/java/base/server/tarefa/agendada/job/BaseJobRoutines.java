package base.server.tarefa.agendada.job;

/**
 * The names of the queue's routines (FilaProcessamento.rotina); each module adds its own in a subclass.
 */
public class BaseJobRoutines {

}
