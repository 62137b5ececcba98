package financeiro.boleto.nexxera;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;
import base.server.ServerUtilities;

import financeiro.manager.nexxera.NexxeraManager;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.rmi.RemoteException;
import java.util.ArrayList;

import net.vidageek.mirror.dsl.Mirror;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Classe principal de geração de remessas do Nexxera.<br>
 * <br>
 * Inicia uma thread de registro de boletos para cada método de recebimento
 * ativo e integrado com o Nexxera, e monitora as pastas Inbox e Sentbox.
 *
 */
public class NexxeraServiceFactory {
    private static NexxeraServiceFactory instance;
    private final Mirror m = new Mirror();
    /**
     * Static and shared. The loop in startThread starts every entry, so the list must hold only
     * threads that have not been started yet.
     */
    private static final ArrayList<NexxeraThreadBoletoRegistro> threads = new ArrayList<NexxeraThreadBoletoRegistro>(0);

    /**
     * Construtor
     */
    private NexxeraServiceFactory() {

    }

    public static NexxeraServiceFactory getInstance() {
        if (instance == null) {
            instance = new NexxeraServiceFactory();
        }
        return instance;
    }

    /**
     * Inicia as threads que geram remessas e os monitores de arquivos
     *
     * @param clazz
     * @param manager
     */
    public void startThread(Class<? extends NexxeraThreadBoletoRegistro> clazz, NexxeraManager manager) {

        try {

            MetodoRecebimento mr = new MetodoRecebimento();
            mr.setStatus("ATIVO");
            mr.setIntegradoNexxera(1);//Apenas os métodos que estão integrados com a Nexxera

            // Null columns count as 0. A method with no period quantity, or one flagged
            // nexxera_nao_gerar_remessa, gets no thread.
            String where = " coalesce(mr.nexxera_periodo_qtde, 0) > 0 and coalesce(mr.nexxera_nao_gerar_remessa,0) = 0 ";

            ArrayList<MetodoRecebimento> metodos = manager.findByOthersFields(mr, null, where, null, null);

            for (MetodoRecebimento met : metodos) {
                // Built by reflection, so clazz must have a constructor taking a single
                // MetodoRecebimento.
                NexxeraThreadBoletoRegistro thread = m.on(clazz).invoke().constructor().withArgs(met);
                // The method id in the name tells the per-method threads apart.
                thread.setName("THREAD_NEXXERA_BOLETO_REGISTRO_" + met.getIdMetodoRecebimento());
                threads.add(thread);
            }

        }
        catch (Exception e) {
            // If the query or a constructor fails, the threads already added are still started
            // below.
            e.printStackTrace();
        }

        for (NexxeraThreadBoletoRegistro tt : threads){
            tt.start();
        }


        /*
         * Verifica (Obtem) os arquivos de retorno de pagamento que estão dentro da pasta Inbox
         */
        try {

            // The watcher only reports files created after it registers, so files already in Inbox
            // are handled here first. Each step has its own try so one failure does not skip the
            // rest.
            checkCurrentFilesInInboxFolder(manager);

        }
        catch (Exception e) {
            e.printStackTrace();
        }



        /*
         * Monitora e pega a notifificação que um novo arquivo de retorno de pagamento foi
         * disponibilizado na pasta Inbox
         */
        try {

            initInboxDirectoryListener(manager);

        }
        catch (Exception e) {
            e.printStackTrace();
        }


        /*
         * Monitora e pega a notifificação que um novo arquivo de remessa foi
         * gerado na pasta Sentbox
         */
        try {

            initSentboxDirectoryListener(manager);

        }
        catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Obtem os arquivos de retorno que estão dentro da pasta Inbox
     * @param manager
     * @throws IOException
     * @throws InterruptedException
     * @throws GenericException
     * @throws RemoteException
     */
    private void checkCurrentFilesInInboxFolder(final NexxeraManager manager) throws IOException, InterruptedException, GenericException, RemoteException {


        //1. Gravar  retornos bancarios

        manager.verificarNovosRetornosBancarios();


    } //end checkCurrentFilesInInboxFolder


    /**
     * Monitora e pega a notifificação que um novo arquivo de remessa foi
     * gerado na pasta Sentbox
     *
     * @param manager
     * @throws IOException
     * @throws InterruptedException
     * @throws GenericException
     * @throws RemoteException
     */
    private void initSentboxDirectoryListener(final NexxeraManager manager) throws IOException, InterruptedException, GenericException, RemoteException {

        ApplicationBaseManager am = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
        // Despite the variable name, this is the Sentbox directory.
        String inbox = am.getApplicationServerObjectInstance().getDiretorioNexxeraSentbox();


        Path dir = Paths.get(inbox);
        WatchService watchService = FileSystems.getDefault().newWatchService();
        try {
            dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);
        } catch (IOException | RuntimeException e) {
            watchService.close();
            throw e;
        }

        // Lança uma thread específica para ficar monitorando o diretorio
        // SENTBOX e notificando as remessas enviadas
        Runnable runnable =

			new Runnable() {

			    @Override
			    public void run() {

					System.out.println("NexxeraServiceFactory.initSentboxDirectoryListener(...).new Runnable() {...}.run()");

					boolean valid = true;

					try {

							do {
							    // Blocks until at least one creation event is queued.
							    WatchKey watchKey = watchService.take();

							    for (WatchEvent event : watchKey.pollEvents()) {

							        if (StandardWatchEventKinds.ENTRY_CREATE.equals(event.kind())) {

							            // The context is the name relative to the watched
							            // directory, matching how the remessa file name is stored.
							            String fileName = event.context().toString();
							            System.out.println("File Created:" + fileName);

							            // Aqui um arquivo acabou de ser gerado e veio nessa PASTA

							            // 1. Verificar se o arquivo já foi gravado no banco e notificar o envio
							            try {

								            BoletoArquivo ba = new BoletoArquivo();
								            ba.setNomeArquivo(fileName);

								            // Files with no BoletoArquivo record of that name are
								            // ignored.
								            ArrayList<BoletoArquivo> remessas = manager.findByOthersFields(ba, null);

								            if (!remessas.isEmpty()) {

								            	ba = remessas.get(0);

		                						Usuario usuario = null;
		                						if (ba.getId_usuario_criacao() != null) {
		                							// Notify as the user who created the remessa. If
		                							// none is recorded, Usuario(0) is used.
		                							usuario = new Usuario(ba.getId_usuario_criacao());
		                							usuario = manager.findByOnlyPrimaryKey(usuario, null);
		                						}else{
		                							usuario = new Usuario(0);
		                						}

									            // Failures for one file are dropped so the loop
									            // keeps watching.
									            manager.doEnviarNotificacaoNexxera(null, NexxeraManager.REMESSA_ENVIADA, usuario, "Remessa '"+fileName+"' enviada para o Nexxera", ba);

								            }

							            }
							            catch (Exception e) {
							            	e.printStackTrace();
							            }

							        }

							    }

							    // reset must be called to receive further events. It returns false
							    // once the key is invalid, which ends the loop.
							    valid = watchKey.reset();

							} while (valid);

					} catch (Exception e) {
						e.printStackTrace();
					}


			    }
			};

        ServerUtilities.invokeLater(
                runnable
        );

    }	// end initSentboxDirectoryListener


    /**
     * Monitora e pega a notifificação que um novo arquivo de retorno de pagamento foi
     * disponibilizado na pasta Inbox
     *
     * @param manager
     * @throws IOException
     * @throws InterruptedException
     * @throws GenericException
     * @throws RemoteException
     */
    private void initInboxDirectoryListener(final NexxeraManager manager) throws IOException, InterruptedException, GenericException, RemoteException {

        ApplicationBaseManager am = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
        // Used inside the Runnable to turn the event's relative name into a full path.
        final String inbox = am.getApplicationServerObjectInstance().getDiretorioNexxeraInbox();


        Path dir = Paths.get(inbox);
        WatchService watchService = FileSystems.getDefault().newWatchService();
        try {
            dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);
        } catch (IOException | RuntimeException e) {
            watchService.close();
            throw e;
        }

        // Lança uma thread específica para ficar monitorando o diretorio
        // INBOX e vendo se cairam novos arquivos de retorno de titulos
        ServerUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                try {

                    boolean valid = true;

                    do {
                        WatchKey watchKey = watchService.take();

                        for (WatchEvent event : watchKey.pollEvents()) {

                            if (StandardWatchEventKinds.ENTRY_CREATE.equals(event.kind())) {

                                String fileName = event.context().toString();
                                System.out.println("File Created:" + fileName);

                                // Aqui um arquivo de retorno de pagamentos
                                // acabou de ser gerado e veio nessa PASTA
                                // para ser importado

                                //1. Obtem o arquivo de retorno na pasta Inbox
                                File arquivoRetorno = new File(inbox, fileName);


                                //2. Gravar o retorno
                                try {
                                    gravarArquivoRetorno(arquivoRetorno, manager);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        valid = watchKey.reset();

                    } while (valid);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Grava o retorno de todos os pagamentos dentro do arquivo de retorno que está na pasta INBOX local
     *
     * @param arquivoRetorno
     *        Arquivo de retorno bancário enviado pelo nexxera
     * @param manager
     *        Gerente
     * @throws GenericException
     * @throws RemoteException
     */
    private void gravarArquivoRetorno(final File arquivoRetorno, NexxeraManager manager) throws GenericException, RemoteException {

    	manager.gravarArquivoRetornoBancario(arquivoRetorno);

    }
}
