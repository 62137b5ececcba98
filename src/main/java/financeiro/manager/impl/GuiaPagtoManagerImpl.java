/*
 * Keeps payment guides per competence month and turns them into payable financial transactions.
 * salvarImportacao turns payroll employees and events into GuiaPagtoFuncionario and GuiaPagtoItem
 * rows. findFuncionarioItensPlano and findItens read them back with items attached, and
 * salvarGuiaPagto writes edited items and the competence total. Billing sums the items of one
 * GuiaPagtoTipo per plan and hands creation, calculation and saving to TransacaoManagerImpl; it
 * then links the result in GuiaPagtoTransacao or GuiaPagtoTransacaoIndividual and sets faturado to
 * 1, and the cancel methods check those links first. No fields are kept, and methods given a null
 * Transaction open, commit and close their own.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.basicos.Funcionario;
import base.persistencia.tables.basicos.Setor;
import base.persistencia.tables.basicos.VinculoEmpregaticio;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.GuiaPagtoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.guia.pagamento.FolhaFuncionario;
import financeiro.persistencia.tables.guia.pagamento.FolhaItem;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCentroCusto;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoFuncionario;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoFuncionarioIndividual;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoItem;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoPlano;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTransacao;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTransacaoIndividual;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.InsertOrUpdate;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Methods read and write through helpers inherited from ObjectManagerImpl (findByOthersFields,
 * findByPrimaryKey, getGen, insert, update, deleteAll). Each call passes a new entity filled only
 * with the values to look up or store, often with a SQL where fragment and an order clause that
 * use the table aliases of the query those helpers build.
 */
public class GuiaPagtoManagerImpl extends ObjectManagerImpl implements GuiaPagtoManager
{
    public GuiaPagtoManagerImpl() throws RemoteException {
        super();
    }

    /**
     * Creates and inserts one unbilled competence for the month and year of dataCompetencia. When
     * transacao is null the method owns a new transaction and commits and closes it. A caller's
     * transaction is started here but left uncommitted, so the insert only becomes final when the
     * caller commits.
     */
    @Override
    public GuiaPagtoCompetencia novaGuiaPagtoCompetencia( String descricao, Date dataCompetencia,
            Date dataVencimento, String notaFiscal, String numeroParcela, Usuario usuario, Transaction transacao )
            throws GenericException, RemoteException
    {
        // True only when the transaction was created here; it guards both the commit and the final
        // closeConnection, so a caller-supplied transaction is neither committed nor closed by
        // this method, though startTransaction runs on it either way.
        boolean closeConnection = false;
        if (transacao == null)
        {
            transacao = DataModulo.newTransaction();
            closeConnection = true;
        }
        try
        {
            transacao.startTransaction();

            // cria uma guia no banco
            GuiaPagtoCompetencia competencia = new GuiaPagtoCompetencia();
            // The key comes from getGen inside the same transaction before the insert, so the
            // returned object already carries the id that GuiaPagtoItem and GuiaPagtoFuncionario
            // probes later use to find this competence.
            competencia.setIdGuiaPagtoCompetencia( getGen( competencia, transacao ) );
            competencia.setAno( DateUtil.yearOf( dataCompetencia ) );
            // The stored mes is DateUtil.monthOf plus one, so a monthOf result of 2 is saved as
            // mes 3. faturarGuiaPagto later passes this stored mes straight to DateUtil.getSqlDate
            // for day 1 of the competence, and copiarRateioMesAnterior compares it inside a
            // year-mes-01 date string.
            competencia.setMes( DateUtil.monthOf( dataCompetencia ) + 1 );
            competencia.setDataVencimento( dataVencimento );
            // A new competence starts unbilled: both billing methods set faturado to 1, and
            // cancelarFaturamentoGuiaPagtoIndividual sets it back to 0 only when it is 1.
            competencia.setFaturado( 0 );
            competencia.setNotaFiscal( notaFiscal );
            competencia.setNumeroParcela( numeroParcela );
            // setDadosBasicos takes true on objects about to be inserted and false before updates,
            // a convention followed throughout this class.
            competencia.setDadosBasicos( usuario, true );
            competencia.setInconsistencia( 0 );
            competencia.setDescricao( descricao );
            transacao.insert( competencia, usuario );

            // caso a transação tenha sido gerada dentro do método a confirme
            if (transacao != null && closeConnection)
            {
                // Only a transaction created in this method is committed here; with a caller's
                // transaction the inserted competence waits for the caller's commit.
                transacao.commitTransaction();
            }
            return competencia;
        }
        catch (SQLException e)
        {
            // Both catch blocks roll back even a caller-supplied transaction, discarding whatever
            // the caller had already done in it, and rethrow as GenericException. A rollback
            // failure is only printed, so the original cause is the one rethrown.
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
            throw new GenericException( e );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            // Closing happens only for a transaction opened here. If closing fails, the
            // GenericException thrown from this finally block replaces any exception or return
            // value coming from the try.
            try
            {
                // caso a transação tenha sido gerada dentro do método a feche
                if (transacao != null && closeConnection)
                {
                    transacao.closeConnection();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }
        }
    }

    /**
     * Loads the employees of one competence with their items attached, optionally narrowed by
     * setor and by department type. The probe carries the competence id and the user's org id, the
     * where string adds an optional department clause, and findItens then attaches items and
     * totals.
     */
    @Override
    public ArrayList<GuiaPagtoFuncionario> findFuncionarioItensPlano( GuiaPagtoCompetencia guia,
            String tipoDepartamento, Setor setor, Usuario usuario ) throws GenericException, RemoteException
    {
        GuiaPagtoFuncionario fun = new GuiaPagtoFuncionario();
        fun.setIdGuiaPagtoCompetencia( guia.getIdGuiaPagtoCompetencia() );
        fun.setId_org( usuario.getId_org() );

        // The setor filter is applied only when both setor and its id are non-null;
        // salvarGuiaPagto and both billing methods pass null here to get every employee of the
        // competence.
        if (setor != null && setor.getIdSetor() != null)
            fun.set_idSetor( setor.getIdSetor() );

        // Starting from 1=1 lets each department clause be appended with a leading and; when no
        // clause is added the condition stays true and filters nothing.
        String where = " 1=1 ";

        if (!Validate.eq( tipoDepartamento, "TODOS" ) && !Validate.isNullOrEmpty( tipoDepartamento ))
        {
            switch (tipoDepartamento)
            {
                // An employee passes when the fun row's department is of type ACADEMICO, or when
                // the guide row's employee matches a vinculo empregaticio on an ACADEMICO
                // department with the same codigo_folha, so the payroll code on the guide row
                // picks which vinculo counts. The fragment relies on the aliases fun and gf of the
                // query findByOthersFields builds.
                case "ACADEMICO":
                    where += " and (fun.id_departamento in (select depar.id_departamento from tb_departamento depar where depar.tipo_departamento = 'ACADEMICO' ) " +
                             "or  gf.id_funcionario = ( select ve.id_funcionario from tb_vinculo_empregaticio ve join tb_departamento dep " +
                             "on dep.id_departamento = ve.id_departamento \t\t\twhere dep.tipo_departamento = 'ACADEMICO' " +
                             "and fun.id_funcionario = ve.id_funcionario and gf.codigo_folha = ve.codigo_folha ) ) ";
                    break;

                // Same clause as ACADEMICO with APOIO as the department type; the three cases
                // differ only in that literal, and findFuncionarioItensPlanoIndividual repeats all
                // three.
                case "APOIO":
                    where += " and (fun.id_departamento in (select depar.id_departamento from tb_departamento depar where depar.tipo_departamento = 'APOIO' ) " +
                             "or  gf.id_funcionario = ( select ve.id_funcionario from tb_vinculo_empregaticio ve join tb_departamento dep " +
                             "on dep.id_departamento = ve.id_departamento \t\t\twhere dep.tipo_departamento = 'APOIO' " +
                             "and fun.id_funcionario = ve.id_funcionario and gf.codigo_folha = ve.codigo_folha ) ) ";
                    break;

                // Same clause with ADMINISTRATIVO as the department type.
                case "ADMINISTRATIVO":
                    where += " and (fun.id_departamento in (select depar.id_departamento from tb_departamento depar where depar.tipo_departamento = 'ADMINISTRATIVO' ) " +
                             "or  gf.id_funcionario = ( select ve.id_funcionario from tb_vinculo_empregaticio ve join tb_departamento dep " +
                             "on dep.id_departamento = ve.id_departamento \t\t\twhere dep.tipo_departamento = 'ADMINISTRATIVO' " +
                             "and fun.id_funcionario = ve.id_funcionario and gf.codigo_folha = ve.codigo_folha ) ) ";
                    break;
            }
        }

        // recupera os funcionários da guia
        ArrayList<GuiaPagtoFuncionario> funcionarios = (ArrayList<GuiaPagtoFuncionario>) findByOthersFields( fun, usuario,
                where, " pf.nome, gf.id_guia_pagto_funcionario ", null );

        // Employees come back ordered by pf.nome and then by id_guia_pagto_funcionario, and
        // findItens keeps that order while attaching each one's items and total.
        return findItens( funcionarios, guia, usuario );
    }

    /**
     * Same filters and ordering as findFuncionarioItensPlano, but the probe is a
     * GuiaPagtoFuncionarioIndividual, so findByOthersFields builds its query for that entity; the
     * rows are then handled as GuiaPagtoFuncionario and passed through the same findItens.
     */
    @Override
    public ArrayList<GuiaPagtoFuncionario> findFuncionarioItensPlanoIndividual( GuiaPagtoCompetencia guia,
            String tipoDepartamento, Setor setor, Usuario usuario ) throws GenericException, RemoteException
    {
        GuiaPagtoFuncionarioIndividual fun = new GuiaPagtoFuncionarioIndividual();
        fun.setIdGuiaPagtoCompetencia( guia.getIdGuiaPagtoCompetencia() );
        fun.setId_org( usuario.getId_org() );

        if (setor != null && setor.getIdSetor() != null)
            fun.set_idSetor( setor.getIdSetor() );

        String where = " 1=1 ";

        // The department clauses below repeat those of findFuncionarioItensPlano word for word.
        if (!Validate.eq( tipoDepartamento, "TODOS" ) && !Validate.isNullOrEmpty( tipoDepartamento ))
        {
            switch (tipoDepartamento)
            {
                case "ACADEMICO":
                    where += " and (fun.id_departamento in (select depar.id_departamento from tb_departamento depar where depar.tipo_departamento = 'ACADEMICO' ) " +
                             "or  gf.id_funcionario = ( select ve.id_funcionario from tb_vinculo_empregaticio ve join tb_departamento dep " +
                             "on dep.id_departamento = ve.id_departamento \t\t\twhere dep.tipo_departamento = 'ACADEMICO' " +
                             "and fun.id_funcionario = ve.id_funcionario and gf.codigo_folha = ve.codigo_folha ) ) ";
                    break;

                case "APOIO":
                    where += " and (fun.id_departamento in (select depar.id_departamento from tb_departamento depar where depar.tipo_departamento = 'APOIO' ) " +
                             "or  gf.id_funcionario = ( select ve.id_funcionario from tb_vinculo_empregaticio ve join tb_departamento dep " +
                             "on dep.id_departamento = ve.id_departamento \t\t\twhere dep.tipo_departamento = 'APOIO' " +
                             "and fun.id_funcionario = ve.id_funcionario and gf.codigo_folha = ve.codigo_folha ) ) ";
                    break;

                case "ADMINISTRATIVO":
                    where += " and (fun.id_departamento in (select depar.id_departamento from tb_departamento depar where depar.tipo_departamento = 'ADMINISTRATIVO' ) " +
                             "or  gf.id_funcionario = ( select ve.id_funcionario from tb_vinculo_empregaticio ve join tb_departamento dep " +
                             "on dep.id_departamento = ve.id_departamento \t\t\twhere dep.tipo_departamento = 'ADMINISTRATIVO' " +
                             "and fun.id_funcionario = ve.id_funcionario and gf.codigo_folha = ve.codigo_folha ) ) ";
                    break;
            }
        }

        //recupera os funcionários da guia
        ArrayList<GuiaPagtoFuncionario> funcionarios = (ArrayList<GuiaPagtoFuncionario>) findByOthersFields( fun, usuario,
                where, " pf.nome, gf.id_guia_pagto_funcionario ", null );

        return findItens( funcionarios, guia, usuario );
    }

    /**
     * Reads every item of the competence in one query, ordered by gp.ordem and then id, and gives
     * each employee the items whose idGuiaPagtoFuncionario equals its own. Matched items leave the
     * pool after each employee, so later employees scan fewer, and items of employees not in the
     * list are dropped. Example: items A(f1), B(f2), C(f1) with employees f1 and f2 give f1 [A,
     * C], leave the pool as [B], then give f2 [B]. The list is changed in place and also returned.
     */
    public ArrayList<GuiaPagtoFuncionario> findItens( ArrayList<GuiaPagtoFuncionario> funcionarios,
            GuiaPagtoCompetencia guia, Usuario usuario ) throws GenericException, RemoteException
    {
        GuiaPagtoItem item = new GuiaPagtoItem();
        item.set_idGuiaPagtoCompetencia( guia.getIdGuiaPagtoCompetencia() );
        item.setId_org( usuario.getId_org() );

        // An empty where string adds nothing beyond the probe's competence and org, so the pool
        // holds items of every employee, including those a setor or department filter left out.
        ArrayList<GuiaPagtoItem> itens = (ArrayList<GuiaPagtoItem>) findByOthersFields( item, usuario, "",
                " gp.ordem, gi.id_guia_pagto_item ", null );

        // faz a distribuição dos itens pelos funcionários
        for (GuiaPagtoFuncionario gf : funcionarios)
        {
            ArrayList<GuiaPagtoItem> itensRem = new ArrayList<>();
            for (GuiaPagtoItem it : itens)
            {
                // caso o item seja do funcioário, ele o adiciona
                if (it.getIdGuiaPagtoFuncionario().equals( gf.getIdGuiaPagtoFuncionario() ))
                {
                    itensRem.add( it );
                }
            }

            // seta os itens e atualiza o total do funcionário
            gf.setItens( itensRem );
            // removeAll matches through GuiaPagtoItem.equals; itensRem holds the very objects
            // taken from itens, and within one employee the gp.ordem order is kept.
            itens.removeAll( itensRem );

            // The total is recomputed only after setItens so it reflects the list just assigned;
            // an employee without items gets an empty list before the update.
            gf.updateTotal( usuario.getId_org() );
        }

        return funcionarios;
    }

    /**
     * 
     * Salva ou Atualiza um GuiaPagtoCompetencia bem como todas as suas interferencia no banco de dados.
     * Atualiza total da Guia Calculando Valor Total dos seus itens. As Guias ja faturados não serão alterados.
     */
    @Override
    public GuiaPagtoCompetencia salvarGuiaPagto( GuiaPagtoCompetencia competencia,
            ArrayList<GuiaPagtoFuncionario> funcionarios, Usuario usuario, Transaction transacao )
            throws GenericException, RemoteException
    {
        // Saves a competence's items and stores the sum of every employee's item values as its
        // total. The caller's list holds the employees it edited; the rest are read from the
        // database and appended, so the total covers the whole competence while the caller's
        // objects take precedence. Items already linked to a billing transaction still count in
        // the total but are not written. Transaction ownership follows novaGuiaPagtoCompetencia.
        boolean closeConnection = false;
        if (transacao == null)
        {
            transacao = DataModulo.newTransaction();
            closeConnection = true;
        }
        try
        {
            transacao.startTransaction();

            // guarda o id dos itens ja faturados para não editar suas guias
            ArrayList<GuiaPagtoFuncionario> funcionariosTodos = findFuncionarioItensPlano( competencia, null, null, usuario );

            // rems collects the database copies of employees the caller also passed, matched by
            // idGuiaPagtoFuncionario. Example: database f1, f2, f3 and caller list [f2'] leave
            // funcionariosTodos as [f1, f3] and turn the caller's own list object into [f2', f1,
            // f3].
            ArrayList<GuiaPagtoFuncionario> rems = new ArrayList<>();
            for (GuiaPagtoFuncionario ft : funcionariosTodos)
            {
                for (GuiaPagtoFuncionario fun : funcionarios)
                {
                    if (fun.getIdGuiaPagtoFuncionario().equals( ft.getIdGuiaPagtoFuncionario() ))
                    {
                        rems.add( ft );
                    }
                }
            }

            funcionariosTodos.removeAll( rems );
            funcionarios.addAll( funcionariosTodos );

            // Summed before the billed filter below, so valorTotal includes billed items; null
            // values add nothing, and each sum goes through FinanceiroUtil.soma with 2 as its last
            // argument.
            double valorTotal = 0.0;
            for (GuiaPagtoFuncionario fun : funcionarios)
            {
                //seta a posicao dos itens do funcionario e o falg de faturamento
                ArrayList<GuiaPagtoItem> itensGuia = new ArrayList<>();

                // testa se o item já foi faturado
                ArrayList<GuiaPagtoItem> itensGuiaFaturadosTest = fun.getItens();
                // An item counts as billed when its plan's tipo already has a GuiaPagtoTransacao
                // for the item's competence, or a GuiaPagtoTransacaoIndividual for that tipo and
                // the item's employee. An item can be added twice, which the contains test below
                // tolerates.
                ArrayList<GuiaPagtoItem> itensGuiaFaturados = new ArrayList<>();

                // verifica quais itens ja foram faturados em uma guia de faturamento
                for (GuiaPagtoItem pi : itensGuiaFaturadosTest)
                {
                    GuiaPagtoTransacao tr = new GuiaPagtoTransacao();
                    GuiaPagtoPlano pl = new GuiaPagtoPlano();
                    pl.setIdGuiaPagtoPlano( pi.getIdGuiaPagtoPlano() );
                    // The plan is read by key only to learn its GuiaPagtoTipo, the field both link
                    // lookups use.
                    pl = super.findByPrimaryKey( pl, usuario );
                    tr.setIdGuiaPagtoTipo( pl != null ? pl.getIdGuiaPagtoTipo() : null );
                    tr.setIdGuiaPagtoCompetencia( pi.get_idGuiaPagtoCompetencia() );

                    ArrayList<GuiaPagtoTransacao> trs = (ArrayList<GuiaPagtoTransacao>) super.findByOthersFields( tr,
                            usuario );
                    if (!trs.isEmpty())
                    {
                        itensGuiaFaturados.add( pi );
                    }

                    GuiaPagtoTransacaoIndividual tri = new GuiaPagtoTransacaoIndividual();
                    tri.setIdGuiaPagtoTipo( pl.getIdGuiaPagtoTipo() );
                    tri.setIdGuiaPagtoFuncionario( pi.getIdGuiaPagtoFuncionario() );
                    ArrayList<GuiaPagtoTransacao> tris = (ArrayList<GuiaPagtoTransacao>) super.findByOthersFields( tri, usuario );
                    if (!tris.isEmpty()) itensGuiaFaturados.add( pi );
                }

                // atualiza todos os itens do funcionarios
                for (GuiaPagtoItem gi : fun.getItens())
                {
                    // Items without an id get one from getGen in this transaction plus creation
                    // data, while existing items get update data; this happens to billed items
                    // too, though they are left out of the write.
                    if (gi.getIdGuiaPagtoItem() == null)
                    {
                        gi.setIdGuiaPagtoItem( getGen( gi, transacao ) );
                        gi.setDadosBasicos( usuario, true );
                    }
                    else
                    {
                        gi.setDadosBasicos( usuario, false );
                    }

                    if (gi.getValor() != null)
                    {
                        valorTotal = FinanceiroUtil.soma( gi.getValor(), valorTotal, 2 );
                    }

                    // contains relies on GuiaPagtoItem.equals; itensGuiaFaturados holds the same
                    // instances as fun.getItens(), so billed items are excluded here.
                    if (!itensGuiaFaturados.contains( gi ))
                    {
                        itensGuia.add( gi );
                    }
                }

                // caso existam itens para salvar/atualizar
                if (itensGuia.size() > 0)
                {
                    // One InsertOrUpdate per employee, built only from unbilled items and skipped
                    // when none remain, so an employee whose items are all billed causes no write.
                    transacao.execute( InsertOrUpdate.getInsertOrUpdate( itensGuia ) );
                }
            }

            // atribui o valor total da guia
            competencia.setValorTotal( valorTotal );
            // The competence row is updated with the total in the same transaction as the items,
            // so a failure rolls both back.
            competencia.setDadosBasicos( usuario, false );
            transacao.update( competencia, usuario );

            if (transacao != null && closeConnection)
            {
                transacao.commitTransaction();
            }
            return competencia;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                if (transacao != null && closeConnection)
                {
                    transacao.closeConnection();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }
        }
    }

    /**
     * Bills one GuiaPagtoTipo of a competence into a single payable Transacao. Each plan of the
     * tipo becomes one TransacaoItem whose value is the sum of all employees' items on that plan.
     * Its cost centers come from each employee's GuiaPagtoCentroCusto rows passed through
     * calculaCentrosCustoItem. Creation, calculation and saving go through TransacaoManagerImpl
     * with the same transaction; the link row and faturado 1 are written after that.
     */
    @Override
    public GuiaPagtoCompetencia faturarGuiaPagto( GuiaPagtoCompetencia competencia, GuiaPagtoTipo tipo, Usuario usuario,
            Transaction transacao, Date dataVencimento ) throws GenericException, RemoteException
    {
        // 1 - Verificar se os Parâmetros esta contendo as devidas informações
        // 2 - Se ja foi faturado Transação? Entao Sair Caso Contrário
        // 3 - Buscar Todos os Funcionários
        // 5 - Atualiza TransacaoItens and Save
        // 6 - CalculaTransacao
        // 7 - SalvaTransacao
        // 8 - GuiaPagtoTransacao persisti
        // 9 - Atualiza guia como true para faturada
        boolean closeConnection = false;
        // Same ownership rule as novaGuiaPagtoCompetencia: a transaction opened here is committed
        // and closed here, a caller's is not.
        if (transacao == null)
        {
            transacao = DataModulo.newTransaction();
            closeConnection = true;
        }
        try
        {
            transacao.startTransaction();

            // 1 - Verificar se os Parâmetros esta contendo as devidas informações
            if (competencia == null || tipo == null || competencia.getIdGuiaPagtoCompetencia() == null
                    || tipo.getIdGuiaPagtoTipo() == null)
            {
                // Thrown inside the try, so the catch (Exception) block below rolls back and
                // rethrows it wrapped in a new GenericException.
                throw new GenericException( "Erro ao faturar guia de pagamento" );
            }

            // 2 - Se ja foi faturado Transação? Entao Sair Caso Contrário
            GuiaPagtoTransacao gpt = new GuiaPagtoTransacao();
            gpt.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
            gpt.setIdGuiaPagtoCompetencia( competencia.getIdGuiaPagtoCompetencia() );
            ArrayList<GuiaPagtoTransacao> transacoes = (ArrayList<GuiaPagtoTransacao>) super.findByOthersFields( gpt,
                    usuario );

            // A non-empty result for this tipo and competence stops billing, so billing the same
            // pair again fails until cancelarFaturamentoGuiaPagto deletes that link.
            if (!transacoes.isEmpty()) throw new GenericException( "Esta Guia já foi faturada nesta Competência" );

            // 3 - Instaciar o TransacaoManager
            TransacaoManagerImpl tm = (TransacaoManagerImpl) ObjectManagerServerCache
                    .getInstance()
                    .getInstance( TransacaoManager.class );

            // 4 - Buscar Todos os Funcionários
            ArrayList<GuiaPagtoFuncionario> funcionarios = findFuncionarioItensPlano( competencia, null, null, usuario );

            // Employees come from findFuncionarioItensPlano without setor or department filters,
            // so their items are already attached; with none found nothing is billed.
            // TransacaoManager is taken from ObjectManagerServerCache and cast to
            // TransacaoManagerImpl, through which the calls below are made.
            if (funcionarios.isEmpty())
                throw new GenericException( "Não foram encontrados funcionários nesta competência." );

            // 5 - Buscar Guia Pagto Tipo
            GuiaPagtoTipo guiaTipo = new GuiaPagtoTipo();
            guiaTipo.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
            // The tipo is reread by key through transacao, so its descricao (used in the motivo)
            // and idPerfil come from the stored row rather than the caller's object.
            guiaTipo = findByPrimaryKey( guiaTipo, transacao, usuario );

            // 6 - Buscar Perfil
            Perfil perfil = new Perfil();
            // The tipo's perfil is the one passed to criarTransacoes4; faturarGuiaPagtoIndividual
            // uses each employee's perfil instead.
            perfil.setIdPerfil( guiaTipo.getIdPerfil() );
            perfil = findByPrimaryKey( perfil, usuario );

            // 7 - Buscar todos os Planos desta Guia
            GuiaPagtoPlano gp = new GuiaPagtoPlano();
            gp.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
            // Every plan of the tipo yields one TransacaoItem below, even when no employee has an
            // item on it; such items end at value 0 and are removed in step 16.
            ArrayList<GuiaPagtoPlano> planos = (ArrayList<GuiaPagtoPlano>) findByOthersFields( gp, transacao, usuario );

            // 8 - See if there is Transaction Saved
            GuiaPagtoTransacao guiaTrans = new GuiaPagtoTransacao();
            guiaTrans.setIdGuiaPagtoCompetencia( competencia.getIdGuiaPagtoCompetencia() );
            guiaTrans.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
            guiaTrans = findByPrimaryKey( guiaTrans, transacao, usuario );

            // 9 - Buscar a transação ativa já vinculada, se houver
            Transacao transacao2 = null;
            // When a link exists, its Transacao is read by id with status ATIVO set on the probe.
            // A null result leads to a new Transacao below, and the existing link row is later
            // updated to point at it.
            if (guiaTrans != null)
            {
                transacao2 = new Transacao();
                transacao2.setIdTransacao( guiaTrans.getIdTransacao() );
                transacao2.setStatus( Transacao.ATIVO );
                transacao2 = findByPrimaryKey( transacao2, transacao, usuario );
            }

            // 10 - Caso não exista transação, cria uma nova
            if (transacao2 == null)
            {
                transacao2 = new Transacao();
                transacao2.setDataVencimento( dataVencimento );
                // The competence date is day 1 of the stored mes and ano, so mes 3 gives the first
                // day of month 3; the same date is passed to criarTransacoes4 as its competence
                // argument.
                transacao2.setDataCompetencia( DateUtil.getSqlDate( 1, competencia.getMes(), competencia.getAno() ) );
                ArrayList<Transacao> trans = new ArrayList<>();
                trans.add( transacao2 );

                // criarTransacoes4 receives the perfil, the one-element list, empty encargo,
                // desconto and convenio lists and the kind CONTA_PAGAR. Only the first Transacao
                // it returns is used, and an empty result aborts billing.
                trans = tm.criarTransacoes4( perfil, null, trans, new ArrayList<Encargo>(), new ArrayList<Desconto>(),
                        new ArrayList<IConvenioTransacao>(), transacao2.getDataCompetencia(), false, false, null,
                        "CONTA_PAGAR", usuario, transacao );

                if (trans.isEmpty())
                    throw new GenericException( "Erro ao criar transação para guia de pagamento" );

                transacao2 = trans.get( 0 );
            }

            // 10.1 Atualiza numero do titulo e nota fiscal
            if (competencia.getNumeroParcela() != null && !competencia.getNumeroParcela().trim().isEmpty())
            {
                // Numero de parcela and nota fiscal are copied only when non-blank, so a blank
                // value on the competence keeps whatever the reused Transacao already had.
                transacao2.setNumeroParcela( competencia.getNumeroParcela() );
            }

            if (competencia.getNotaFiscal() != null && !competencia.getNotaFiscal().trim().isEmpty())
            {
                transacao2.setNotaFiscal( competencia.getNotaFiscal() );
            }

            // 11 - Atualiza Motivo, datas de competencia
            // incia a transação com um motivo generico
            transacao2.setMotivo( guiaTipo.getDescricao() + " " + competencia.get_competencia() );

            // 12 - Buscar os itens da transação para atualizar com os da guia
            ArrayList<TransacaoItem> itens = new ArrayList<>();
            // A new Transacao has no id yet and starts with no items. A reused one brings all its
            // stored items, including ones not made from this guide, which stay in the list
            // untouched.
            if (transacao2.getIdTransacao() != null)
            {
                TransacaoItem ti = new TransacaoItem();
                ti.setIdTransacao( transacao2.getIdTransacao() );
                itens.addAll( (ArrayList<TransacaoItem>) findByOthersFields( ti, transacao, usuario ) );
            }

            // 13 - Percorre todos os planos desta guia
            double valorTotalItens = 0;
            // Plans are processed in the order findByOthersFields returned them; valorTotalItens
            // accumulates each plan's value through FinanceiroUtil.soma.
            for (GuiaPagtoPlano gp1 : planos)
            {
                // 13.1 - Buscar o item e atualizar ou criar um novo
                TransacaoItem item = null;
                for (TransacaoItem ti2 : itens)
                {
                    // An existing item belongs to this plan when its idReferencia equals the plan
                    // id and its tipo is GUIA_PAGAMENTO; the first match is reused, so its row is
                    // updated rather than duplicated.
                    if (ti2.getIdReferencia().equals( gp1.getIdGuiaPagtoPlano() ) && "GUIA_PAGAMENTO".equals( ti2.getTipo() ))
                    {
                        item = ti2;
                        break;
                    }
                }

                // 13.1 - Caso o item não exista em baixo ou atualizado, entao
                // cria um item
                if (item == null)
                {
                    // A new item is built from the plan (descricao, plano de conta, operacao,
                    // GUIA_PAGAMENTO tipo, plan id as referencia), starts at 0 and is appended to
                    // itens so the save includes it.
                    item = new TransacaoItem();
                    item.setDescricao( gp1.getDescricao() );
                    item.setValor( 0.0 );
                    item.setIdPlanoConta( gp1.getIdPlanoConta() );
                    item.setTipo( "GUIA_PAGAMENTO" );
                    item.setIdReferencia( gp1.getIdGuiaPagtoPlano() );
                    item.setOperacao( gp1.get_operacao() );
                    itens.add( item );
                }

                // 14 - Atualiza Valores e Centro de Custo do Item Com os Valores
                // dos Itens dos funcionarios
                double valorItem = 0.0;

                // 14.1 - Recupera todos os centro de custo do item
                ArrayList<ICentroCusto> centrosCusto = new ArrayList<ICentroCusto>();

                // 14.2 - Percorre todos os funcionarios para percorrer todos os
                // itens para o mesmo plano do item
                for (GuiaPagtoFuncionario fun : funcionarios)
                {
                    // 14.2.1 - Percorre todos os centros de Custo dos
                    // funcionários para adicionar ao do Item
                    GuiaPagtoCentroCusto gcc = new GuiaPagtoCentroCusto();
                    // Each employee's cost centers are read once per plan, so billing runs one
                    // such query for every plan and employee pair.
                    gcc.setIdGuiaPagtoFuncionario( fun.getIdGuiaPagtoFuncionario() );
                    ArrayList<ICentroCusto> ccs = (ArrayList<ICentroCusto>) findByOthersFields( gcc, usuario );

                    // 14.2.2 - Percorre Todos os itens do funcionário em busca máximo
                    // do item
                    for (GuiaPagtoItem gi : fun.getItens())
                    {
                        // 14.2.2.1 - Verifica se este item é do plano do item
                        if (gi.getIdGuiaPagtoPlano().equals( gp1.getIdGuiaPagtoPlano() ) && gi.getValor() != null)
                        {
                            // 14.2.2.1.1 - Adiciona o Valor item
                            valorItem = FinanceiroUtil.soma( valorItem, gi.getValor(), 2 );

                            // Each matching employee item gets a scratch TransacaoItem with its
                            // value and the employee's cost centers. Whatever
                            // calculaCentrosCustoItem leaves in getCentrosCusto is appended, so
                            // one centro de custo can appear many times across employees until the
                            // merge in step 16.3.
                            TransacaoItem tgi = new TransacaoItem();
                            tgi.setValor( gi.getValor() );
                            tgi.setCentrosCusto( ccs );
                            tgi = tm.calculaCentrosCustoItem( tgi );

                            centrosCusto.addAll( tgi.getCentrosCusto() );
                        }
                    }
                }

                // 14.3 - Atualiza o CentrosCustos dos Itens e Valor Item
                item.setCentrosCusto( centrosCusto );
                // The item's value is replaced, not added to, so a reused item ends with exactly
                // the current sum of employee items for its plan; items of 100.00 and 50.50 give
                // 150.50.
                item.setValor( valorItem );

                // 14.4 - Soma todos os itens em Valor Total Itens
                valorTotalItens = FinanceiroUtil.soma( valorTotalItens, valorItem, 2 );
            }

            // 15 - Deleta os centros de custo dos itens da transação no banco
            transacao.execute( " delete \ttcc from \ttb_transacao_centro_custo tcc, \ttb_transacao_item ti where"
                    + "\ttcc.id_transacao_item = ti.id_transacao_item \tand ti.id_transacao = "
                    + transacao2.getIdTransacao() );

            // 16 - Percorre todos os itens para remover os do centro de custos
            // com valors zerados
            ArrayList<TransacaoItem> remvs = new ArrayList<>();
            // Items whose value is exactly 0 are removed from the list and, when already stored,
            // deleted inside transacao; items with a null value are kept. The last zero item stays
            // in itemEscape with its id cleared, and if every item was zero it is put back so the
            // Transacao keeps one item. The cost-center rows of this Transacao's items were
            // deleted just above.
            TransacaoItem itemEscape = null;
            for (TransacaoItem itemRem : itens)
            {
                if (itemRem.getValor() != null && itemRem.getValor() == 0)
                {
                    remvs.add( itemRem );
                    if (itemRem.getIdTransacaoItem() != null)
                    {
                        transacao.delete( itemRem, usuario );
                    }
                    itemEscape = itemRem;
                    itemEscape.setIdTransacaoItem( null );
                }
            }

            // 16.1 - Remove todos os referencias acumuladas
            itens.removeAll( remvs );

            // 16.2 - Percorre todos os itens para continuar a calcular
            // Adiciona em os Centro de
            // Custo os Valores ja setados
            if (itens.size() == 0) itens.add( itemEscape );
            // Cost centers of each item are merged by idCentroCusto with their values summed. A
            // zero entry is not stored when it would be the first for its centro, so a later
            // nonzero entry starts that centro. Example: (C1, 0), (C1, 30), (C2, 20), (C1, 10)
            // give C1 40 and C2 20, the value being written into the first stored entry object.
            for (TransacaoItem item : itens)
            {
                Map<Integer, ICentroCusto> mCC = new WeakHashMap<>();

                // 16.3 - Percorre todos os centro de custo do item para remove
                // aqueles sem valor
                for (ICentroCusto ccItem : item.getCentrosCusto())
                {
                    ICentroCusto centroCusto = null;
                    if (mCC.containsKey( ccItem.idCentroCusto() ))
                    {
                        centroCusto = mCC.get( ccItem.idCentroCusto() );
                        centroCusto.setValor( FinanceiroUtil.soma( centroCusto.valor(), ccItem.valor(), 2 ) );
                    }
                    else
                    {
                        centroCusto = ccItem;
                        if (centroCusto.valor() != 0)
                            mCC.put( centroCusto.idCentroCusto(), centroCusto );
                    }
                }
                // The merged centers replace the item's list; the map's iteration order is not
                // defined, so this list has no set order.
                item.setCentrosCusto( new ArrayList<ICentroCusto>( mCC.values() ) );
            }

            // 17 - Adiciona a Transacao Todos os TransacaoItem
            transacao2.setItens( itens );

            // 18.1 - Calcula todos os itens da guia,objeto transacao para preca
            // as configurações
            transacao2 = tm.calculaTransacao4( transacao2, itens, new ArrayList<>(),
                    new ArrayList<>(), false );

            // 18.2 - Deixar a Transação reabilitada
            if (transacao2.getSituacao().equals( Transacao.BAIXADA ))
                transacao2.setSituacao( Transacao.ABERTO );

            // Just before this check a BAIXADA situation returned by calculaTransacao4 is set back
            // to ABERTO. valorTotalItens adds plan values with their signs, so plans summing
            // 500.00 and -600.00 give -100.00, and the exception rolls back everything done so
            // far, including the deleted items and cost centers.
            if (valorTotalItens < 0)
                throw new GenericException( "Erro ao salvar guia de pagto. O valor da guia não pode ser inferior a 0,00." );

            // 18 - Salva Transacao
            transacao2 = tm.salvarTransacao4( transacao2, new ArrayList<>(), new ArrayList<>(),
                    usuario, transacao );

            // salvarTransacao4 runs in the same transaction; a Transacao still without id after
            // saving aborts billing before any link or flag is written.
            if (transacao2.getIdTransacao() == null)
                throw new GenericException( "Erro ao criar transação para a guia de pagamento selecionada" );

            // 19 - Salva GuiaPagtoTransacao
            if (guiaTrans == null)
            {
                // A new link is keyed by competence and tipo with creation data; the update data
                // set next applies to new and existing links alike.
                guiaTrans = new GuiaPagtoTransacao();
                guiaTrans.setIdGuiaPagtoCompetencia( competencia.getIdGuiaPagtoCompetencia() );
                guiaTrans.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
                guiaTrans.setDadosBasicos( usuario, true );
            }
            guiaTrans.setDadosBasicos( usuario, false );
            guiaTrans.setIdTransacao( transacao2.getIdTransacao() );
            // A link without its own id gets one from getGen and is inserted; a link read from the
            // database is updated to point at the saved Transacao, which may be a newly created
            // one.
            if (guiaTrans.getIdGuiaPagtoTransacao() == null)
            {
                guiaTrans.setIdGuiaPagtoTransacao( getGen( guiaTrans, transacao ) );
                transacao.insert( guiaTrans, usuario );
            }
            else
            {
                transacao.update( guiaTrans, usuario );
            }

            // 20 - Salva Faturado
            competencia.setFaturado( 1 );
            // faturado becomes 1 in the same transaction as the Transacao and link, so the flag is
            // committed only together with them.
            competencia.setDadosBasicos( usuario, false );
            transacao.update( competencia, usuario );

            if (transacao != null && closeConnection)
            {
                transacao.commitTransaction();
            }
            return competencia;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                if (transacao != null && closeConnection)
                {
                    transacao.closeConnection();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }
        }
    }

    /**
     * Bills one GuiaPagtoTipo of a competence as one Transacao per employee, each created with
     * that employee's perfil and linked through GuiaPagtoTransacaoIndividual by employee and tipo.
     * Only employees with at least one item on a plan of the tipo take part, and a Transacao that
     * calculaTransacao4 reports as BAIXADA is skipped without saving. Unlike faturarGuiaPagto,
     * cost centers are not merged by centro, and items are read per employee and plan. Transaction
     * ownership and rollback follow faturarGuiaPagto.
     */
    @Override
    public GuiaPagtoCompetencia faturarGuiaPagtoIndividual( GuiaPagtoCompetencia competencia, GuiaPagtoTipo tipo,
            Usuario usuario, Transaction transacao, Date dataVencimento ) throws GenericException, RemoteException
    {
        // 1 - Verificar se os Parâmetros esta contendo as devidas informações
        // 2 - Se ja foi faturado Transação? Entao Sair Caso Contrário
        // 3 - Buscar Todos os Funcionários
        // 5 - Atualiza TransacaoItens and Save
        // 6 - CalculaTransacao
        // 7 - SalvaTransacao
        // 8 - GuiaPagtoTransacao persisti
        // 9 - Atualiza guia como true para faturada


        boolean closeConnection = false;
        if (transacao == null)
        {
            transacao = DataModulo.newTransaction();
            closeConnection = true;
        }
        try
        {
            transacao.startTransaction();

            // 1 - Verificar se os Parâmetros esta contendo as devidas informações
            if (competencia == null || tipo == null || competencia.getIdGuiaPagtoCompetencia() == null
                    || tipo.getIdGuiaPagtoTipo() == null)
            {
                throw new GenericException( "Erro ao faturar guia de pagamento (Individual)" );
            }

            // 2 - Se ja foi faturado Transação? Entao Sair Caso Contrário
            GuiaPagtoTransacaoIndividual gpti = new GuiaPagtoTransacaoIndividual();
            gpti.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
            gpti.set_idGuiaPagtoCompetencia( competencia.getIdGuiaPagtoCompetencia() );
            ArrayList<GuiaPagtoTransacaoIndividual> transacoes = (ArrayList<GuiaPagtoTransacaoIndividual>) super.findByOthersFields( gpti,
                    usuario );
            // A non-empty result for this tipo and competence stops the whole run before any
            // employee is billed.
            if (!transacoes.isEmpty())
                throw new GenericException( "Esta Guia já foi faturada nesta Competência (Individual)" );

            // 3 - Instaciar o TransacaoManager
            TransacaoManagerImpl tm = (TransacaoManagerImpl) ObjectManagerServerCache
                    .getInstance()
                    .getInstance( TransacaoManager.class );

            // 4 - Buscar Todos os Funcionários
            ArrayList<GuiaPagtoFuncionario> funcionarios = findFuncionarioItensPlano( competencia, null, null, usuario );
            // The ids of all employees with items are joined by StringUtil.commafyIds into an IN
            // list, and the second query keeps only those with a GuiaPagtoItem on a plan of this
            // tipo. findItens is not applied to that second list, so each employee's items are
            // read inside the plan loop.
            String idFuncionarios = StringUtil.commafyIds( funcionarios, "idGuiaPagtoFuncionario" );

            // filtra somente os funcionários que tenham valores com esta guia
            funcionarios = (ArrayList<GuiaPagtoFuncionario>) super.findByOthersFields( new GuiaPagtoFuncionario(),
                    usuario, " id_guia_pagto_funcionario in ( " + idFuncionarios + " ) "
                            + "and exists ( select item.id_guia_pagto_item from tb_guia_pagto_item item "
                            + "\t\tjoin tb_guia_pagto_plano plano on (plano.id_guia_pagto_plano = item.id_guia_pagto_plano) "
                            + "\t\twhere plano.id_guia_pagto_tipo = " + tipo.getIdGuiaPagtoTipo()
                            + "\t\tand item.id_guia_pagto_funcionario = gf.id_guia_pagto_funcionario ) ", null, null );

            // 5 - Buscar Guia Pagto Tipo
            GuiaPagtoTipo guiaTipo = new GuiaPagtoTipo();
            guiaTipo.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
            // The tipo is reread by key through transacao, so the descricao in each motivo comes
            // from the stored row.
            guiaTipo = findByPrimaryKey( guiaTipo, transacao, usuario );

            // 7 - Buscar todos os Planos desta Guia
            GuiaPagtoPlano gp = new GuiaPagtoPlano();
            gp.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
            // Every plan of the tipo becomes an item for each employee, even with no matching
            // values; those end at 0 and are removed in step 16.
            ArrayList<GuiaPagtoPlano> planos = (ArrayList<GuiaPagtoPlano>) findByOthersFields( gp, transacao, usuario );

            // 8 - inicia um for para percorrer todos os funcionário
            for (GuiaPagtoFuncionario funcionario : funcionarios)
            {
                // 8.1 - see if there is Transaction Saved
                GuiaPagtoTransacaoIndividual guiaTrans = new GuiaPagtoTransacaoIndividual();
                guiaTrans.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
                guiaTrans.setIdGuiaPagtoFuncionario( funcionario.getIdGuiaPagtoFuncionario() );
                // The link is keyed by employee and tipo. When one exists its Transacao is read
                // with status ATIVO, and a null result creates a new Transacao whose id the
                // existing link is later updated to hold.
                guiaTrans = findByPrimaryKey( guiaTrans, transacao, usuario );

                // 8.2 - Buscar a transação ativa já vinculada, se houver
                Transacao transacao2 = null;
                if (guiaTrans != null)
                {
                    transacao2 = new Transacao();
                    transacao2.setIdTransacao( guiaTrans.getIdTransacao() );
                    transacao2.setStatus( Transacao.ATIVO );
                    transacao2 = findByPrimaryKey( transacao2, transacao, usuario );
                }

                // 10 - Caso não exista transação, cria uma nova
                if (transacao2 == null)
                {
                    transacao2 = new Transacao();
                    transacao2.setDataVencimento( dataVencimento );
                    // Day 1 of the stored mes and ano, as in faturarGuiaPagto.
                    transacao2.setDataCompetencia( DateUtil.getSqlDate( 1, competencia.getMes(), competencia.getAno() ) );
                    ArrayList<Transacao> trans = new ArrayList<>();
                    trans.add( transacao2 );

                    // recupera os perfis de cada um dos funcionários
                    Perfil perfil = new Perfil();
                    // A new Transacao uses its employee's perfil via get_idPerfil, where
                    // faturarGuiaPagto uses the tipo's perfil; a reused Transacao rereads no
                    // perfil.
                    perfil.setIdPerfil( funcionario.get_idPerfil() );
                    perfil = findByPrimaryKey( perfil, usuario );

                    trans = tm.criarTransacoes4( perfil, null, trans, new ArrayList<Encargo>(), new ArrayList<Desconto>(),
                            new ArrayList<IConvenioTransacao>(), transacao2.getDataCompetencia(), false, false, null,
                            "CONTA_PAGAR", usuario, transacao );

                    if (trans.isEmpty())
                        throw new GenericException( "Erro ao criar transação para guia de pagamento" );

                    transacao2 = trans.get( 0 );
                }

                // 11 - Atualiza numero do titulo e nota fiscal
                if (competencia.getNumeroParcela() != null && !competencia.getNumeroParcela().trim().isEmpty())
                {
                    transacao2.setNumeroParcela( competencia.getNumeroParcela() );
                }

                if (competencia.getNotaFiscal() != null && !competencia.getNotaFiscal().trim().isEmpty())
                {
                    transacao2.setNotaFiscal( competencia.getNotaFiscal() );
                }

                // 12 - Atualiza Motivo, datas de competencia
                // incia a transação com um motivo generico
                transacao2.setMotivo( guiaTipo.getDescricao()
                        + " "
                        + competencia.get_competencia()
                        + ((!Validate.isNullOrEmpty( funcionario.get_tagsDepartamento() )) ? " " + funcionario.get_tagsDepartamento() : "") );

                // 13 - Buscar os itens da transação para atualizar com os da guia
                ArrayList<TransacaoItem> itens = new ArrayList<>();
                // The motivo just set joins the tipo descricao, the competence and, when not
                // empty, the employee's department tags with spaces. Stored items are loaded only
                // for a Transacao that has an id; a new one starts empty.
                if (transacao2.getIdTransacao() != null)
                {
                    TransacaoItem ti = new TransacaoItem();
                    ti.setIdTransacao( transacao2.getIdTransacao() );
                    itens.addAll( (ArrayList<TransacaoItem>) findByOthersFields( ti, transacao, usuario ) );
                }

                // 14 - Percorre todos os planos desta guia
                double valorTotalItens = 0;
                for (GuiaPagtoPlano gp1 : planos)
                {
                    // 14.1.1 - Buscar o item e atualizar ou criar um novo
                    TransacaoItem item = null;
                    for (TransacaoItem ti2 : itens)
                    {
                        // Same matching as faturarGuiaPagto: idReferencia equal to the plan id and
                        // tipo GUIA_PAGAMENTO, first match reused.
                        if (ti2.getIdReferencia().equals( gp1.getIdGuiaPagtoPlano() ) && "GUIA_PAGAMENTO".equals( ti2.getTipo() ))
                        {
                            item = ti2;
                            break;
                        }
                    }

                    // 14.1.2 - Caso o item não exista em baixo ou atualizado, entao cria um item
                    if (item == null)
                    {
                        // New item built from the plan with value 0 and appended so it is saved
                        // with the Transacao.
                        item = new TransacaoItem();
                        item.setDescricao( gp1.getDescricao() );
                        item.setValor( 0.0 );
                        item.setIdPlanoConta( gp1.getIdPlanoConta() );
                        item.setTipo( "GUIA_PAGAMENTO" );
                        item.setIdReferencia( gp1.getIdGuiaPagtoPlano() );
                        item.setOperacao( gp1.get_operacao() );
                        itens.add( item );
                    }

                    // 14.1 - Atualiza Valores e Centro de Custo do Item Com os Valores
                    // dos Itens dos funcionarios
                    double valorItem = 0.0;

                    // 14.1.1 - Recupera todos os centro de custo do item
                    ArrayList<ICentroCusto> centrosCusto = new ArrayList<>();

                    // 14.1.2 - Percorre todos os centros de Custo dos
                    // funcionários para adicionar ao do Item
                    GuiaPagtoCentroCusto gcc = new GuiaPagtoCentroCusto();
                    // The employee's cost centers are reread for every plan, like its items just
                    // below.
                    gcc.setIdGuiaPagtoFuncionario( funcionario.getIdGuiaPagtoFuncionario() );
                    ArrayList<ICentroCusto> ccs = (ArrayList<ICentroCusto>) findByOthersFields( gcc, usuario );

                    // 14.1.3 - Percorre Todos os itens do funcionário em busca máximo
                    // do item
                    ArrayList<GuiaPagtoItem> itns = (ArrayList<GuiaPagtoItem>) super.findByOthersFields( new GuiaPagtoItem(),
                            usuario, " gf.id_guia_pagto_funcionario = '" + funcionario.getIdGuiaPagtoFuncionario() + "' ",
                            null, null );
                    // The employee's items come from a query filtered by its quoted id in the
                    // where fragment, run once per plan; only items of the current plan with a
                    // non-null value count.
                    for (GuiaPagtoItem gi : itns)
                    {
                        // 14.1.3.1 - Verifica se este item é do plano do item
                        if (gi.getIdGuiaPagtoPlano().equals( gp1.getIdGuiaPagtoPlano() ) && gi.getValor() != null)
                        {
                            // 14.1.3.1.1 - Adiciona o Valor item
                            valorItem = FinanceiroUtil.soma( valorItem, gi.getValor(), 2 );

                            // Each item's value and the employee's cost centers go through
                            // calculaCentrosCustoItem, and the resulting centers are appended
                            // without merging, so the same centro can appear once per item.
                            TransacaoItem tgi = new TransacaoItem();
                            tgi.setValor( gi.getValor() );
                            tgi.setCentrosCusto( ccs );
                            tgi = tm.calculaCentrosCustoItem( tgi );

                            centrosCusto.addAll( tgi.getCentrosCusto() );
                        }
                    }

                    // 14.2 - Atualiza o CentrosCustos dos Itens e Valor Item
                    item.setCentrosCusto( centrosCusto );
                    // Replaces the item value with this employee's sum for the plan; 80.00 and
                    // 20.00 give 100.00.
                    item.setValor( valorItem );

                    // 14.3 - Soma todos os itens em Valor Total Itens
                    valorTotalItens = FinanceiroUtil.soma( valorTotalItens, valorItem, 2 );
                }

                // 15 - Deleta os centros de custo dos itens da transação no banco
                transacao.execute( " delete \ttcc from \ttb_transacao_centro_custo tcc, \ttb_transacao_item ti where"
                        + "\ttcc.id_transacao_item = ti.id_transacao_item \tand ti.id_transacao = "
                        + transacao2.getIdTransacao() );

                // 16 - Percorre todos os itens para remover os do centro de custos
                // com valors zerados
                ArrayList<TransacaoItem> remvs = new ArrayList<>();
                // Zero-valued items are removed and, when stored, deleted inside transacao; null
                // values are not treated as zero. The last zero item is kept with its id cleared
                // and put back if no item is left, so each employee's Transacao keeps at least one
                // item.
                TransacaoItem itemEscape = null;
                for (TransacaoItem itemRem : itens)
                {
                    if (itemRem.getValor() != null && itemRem.getValor() == 0)
                    {
                        remvs.add( itemRem );
                        if (itemRem.getIdTransacaoItem() != null)
                        {
                            transacao.delete( itemRem, usuario );
                        }
                        itemEscape = itemRem;
                        itemEscape.setIdTransacaoItem( null );
                    }
                }

                // 16.1 - Remove todos os referencias acumuladas
                itens.removeAll( remvs );

                // 16.2 - Garante ao menos um item na transação
                if (itens.size() == 0) itens.add( itemEscape );

                // 17 - Adiciona a Transacao Todos os TransacaoItem
                transacao2.setItens( itens );

                // 18.1 - Calcula todos os itens da guia,objeto transacao para preca
                // as configurações
                transacao2 = tm.calculaTransacao4( transacao2, itens, new ArrayList<>(),
                        new ArrayList<>(), false );

                // 18.2 - Transações já baixadas não são alteradas
                if (transacao2.getSituacao().equals( Transacao.BAIXADA ))
                    continue;

                // Reached only when calculaTransacao4 did not return BAIXADA; a settled Transacao
                // is skipped with continue, so neither it nor its link is saved, while the
                // deletions made above remain in the transaction. A negative employee total aborts
                // the run and rolls back every employee billed before it.
                if (valorTotalItens < 0)
                    throw new GenericException( "Erro ao salvar despesa para o funcionario "
                            + funcionario.get_nome() + ". O valor não pode ser inferior a 0,00." );

                // 18 - Salva Transacao
                transacao2 = tm.salvarTransacao3( transacao2, new ArrayList<>(), new ArrayList<>(),
                        usuario, transacao );

                // Saving goes through salvarTransacao3, not the salvarTransacao4 of
                // faturarGuiaPagto; a Transacao still without id stops the run.
                if (transacao2.getIdTransacao() == null)
                    throw new GenericException( "Erro ao criar transação para a guia de pagamento selecionada" );

                // 19 - Salva GuiaPagtoTransacao
                if (guiaTrans == null)
                {
                    // A new link stores the employee and tipo with creation data; update data is
                    // applied to every link just below.
                    guiaTrans = new GuiaPagtoTransacaoIndividual();
                    guiaTrans.setIdGuiaPagtoFuncionario( funcionario.getIdGuiaPagtoFuncionario() );
                    guiaTrans.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
                    guiaTrans.setDadosBasicos( usuario, true );
                }

                // 19.1 Armazena o id do Guia Pagto Transação
                guiaTrans.setDadosBasicos( usuario, false );
                guiaTrans.setIdTransacao( transacao2.getIdTransacao() );
                // Insert with a getGen id for a link without one, update otherwise, in both cases
                // pointing it at the saved Transacao.
                if (guiaTrans.getIdGuiaPagtoTransacaoIndividual() == null)
                {
                    guiaTrans.setIdGuiaPagtoTransacaoIndividual( getGen( guiaTrans, transacao ) );
                    transacao.insert( guiaTrans, usuario );
                }
                else
                {
                    transacao.update( guiaTrans, usuario );
                }
            }

            // 20 - Salva Faturado
            competencia.setFaturado( 1 );
            // faturado is set to 1 after the loop, even when every employee's Transacao was
            // skipped as BAIXADA.
            competencia.setDadosBasicos( usuario, false );
            transacao.update( competencia, usuario );

            if (transacao != null && closeConnection)
            {
                transacao.commitTransaction();
            }
            return competencia;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                if (transacao != null) transacao.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                if (transacao != null && closeConnection)
                {
                    transacao.closeConnection();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }
        }
    }

    /**
     * Copies the employee rows of guiaAnterior into guia: each row read is moved to guia, has its
     * id cleared and is inserted with creation data. Items and cost centers are not copied, rows
     * already in guia are not checked for, and each insert goes through the inherited insert
     * without a shared Transaction object.
     */
    @Override
    public void addFuncionariosMesAnterior( GuiaPagtoCompetencia guia, GuiaPagtoCompetencia guiaAnterior, Usuario usuario )
            throws GenericException, RemoteException
    {
        GuiaPagtoFuncionario fun = new GuiaPagtoFuncionario();
        fun.setIdGuiaPagtoCompetencia( guiaAnterior.getIdGuiaPagtoCompetencia() );
        ArrayList<GuiaPagtoFuncionario> funcs = (ArrayList<GuiaPagtoFuncionario>) findByOthersFields( fun, usuario );
        for (GuiaPagtoFuncionario f : funcs)
        {
            f.setIdGuiaPagtoCompetencia( guia.getIdGuiaPagtoCompetencia() );
            f.setIdGuiaPagtoFuncionario( null );
            f.setDadosBasicos( usuario, true );
            insert( f, usuario );
        }
    }

    /**
     * Same copy as addFuncionariosMesAnterior, with a GenericException when guiaOutra is null; the
     * probe sets only the competence id, not the org.
     */
    @Override
    public void copiarFuncionariosOutraGuia( GuiaPagtoCompetencia guiaAtual, GuiaPagtoCompetencia guiaOutra,
            Usuario usuario ) throws GenericException, RemoteException
    {
        if (guiaOutra == null)
            throw new GenericException( "Nenhuma guia de pagto encontrada anterior a competência informada" );

        GuiaPagtoFuncionario fun = new GuiaPagtoFuncionario();
        fun.setIdGuiaPagtoCompetencia( guiaOutra.getIdGuiaPagtoCompetencia() );
        ArrayList<GuiaPagtoFuncionario> funcs = (ArrayList<GuiaPagtoFuncionario>) findByOthersFields( fun, usuario );
        for (GuiaPagtoFuncionario f : funcs)
        {
            f.setIdGuiaPagtoCompetencia( guiaAtual.getIdGuiaPagtoCompetencia() );
            f.setIdGuiaPagtoFuncionario( null );
            f.setDadosBasicos( usuario, true );
            insert( f, usuario );
        }
    }

    /**
     * 
     * @param guia Guia destino para copiar os Centro de Custos
     * @param aCopiar Guia com os CentroCusto a ser copiado
     * @throws GenericException
     * @throws RemoteException
     */
    @Override
    public void copiarCentroCusto( GuiaPagtoCompetencia guia, GuiaPagtoCompetencia aCopiar, Usuario usuario )
            throws GenericException, RemoteException
    {
        // 1 - Verificar se o Parâmetro esta contendo as devidas informações
        if (guia == null || guia.getIdGuiaPagtoCompetencia() == null)
            throw new GenericException( "Informe uma Guia para copiar os seus Centros de Custo" );

        if (aCopiar == null || aCopiar.getIdGuiaPagtoCompetencia() == null)
            throw new GenericException( "Informe uma Guia de referência" );

        // Copying a guide onto itself is refused before any transaction is opened.
        if (aCopiar.getIdGuiaPagtoCompetencia().equals( guia.getIdGuiaPagtoCompetencia() ))
            throw new GenericException( "Informe uma Guia de Pagamento diferente" );

        // Everything runs in one transaction opened here and always closed in finally. For each
        // employee of guia whose id_funcionario also appears in aCopiar, the centros de custo of
        // its aCopiar counterpart are copied unless the target already has that id_centro_custo.
        // Example: source C1, C2, C3 and target C2 copy only C1 and C3, and a second run adds
        // nothing.
        Transaction trxx = DataModulo.newTransaction();
        try
        {
            trxx.startTransaction();

            // 2 - Buscar Todos os Funcionários
            GuiaPagtoFuncionario gpf = new GuiaPagtoFuncionario();
            gpf.setIdGuiaPagtoCompetencia( guia.getIdGuiaPagtoCompetencia() );
            // Restricts target employees to those whose id_funcionario also has a row in aCopiar,
            // so each one has a counterpart for the lookup below.
            String where = " fun.id_funcionario in( "
                    + "\tselect "
                    + "\t\tx.id_funcionario "
                    + "\tfrom "
                    + "\t\ttb_guia_pagto_funcionario x "
                    + "\twhere "
                    + "\t\tx.id_guia_pagto_competencia = '"
                    + aCopiar.getIdGuiaPagtoCompetencia()
                    + "' ) ";

            ArrayList<GuiaPagtoFuncionario> funcionarios = (ArrayList<GuiaPagtoFuncionario>) super.findByOthersFields(
                    gpf,
                    trxx,
                    usuario,
                    where, null, null );

            for (GuiaPagtoFuncionario fun : funcionarios)
            {
                // recupera o funcionário referencia para pegar seus centro de custos
                GuiaPagtoFuncionario funcACopiar = new GuiaPagtoFuncionario();
                funcACopiar.setIdFuncionario( fun.getIdFuncionario() );
                funcACopiar.setIdGuiaPagtoCompetencia( aCopiar.getIdGuiaPagtoCompetencia() );
                // The counterpart is found by id_funcionario and aCopiar's competence; the where
                // above limits employees to those with such a row.
                funcACopiar = findByPrimaryKey( funcACopiar, trxx, usuario );

                // recupera todos os centro de custo
                GuiaPagtoCentroCusto gcc = new GuiaPagtoCentroCusto();
                gcc.setIdGuiaPagtoFuncionario( funcACopiar.getIdGuiaPagtoFuncionario() );

                where = " cc.id_centro_custo not in (select "
                        + "\t\tx.id_centro_custo from "
                        + "\t\ttb_guia_pagto_centro_custo x where "
                        + "\t\tx.id_guia_pagto_funcionario = '"
                        + fun.getIdGuiaPagtoFuncionario()
                        + "' ) ";

                // The not in subquery leaves out centers the target employee already has, compared
                // by id_centro_custo.
                ArrayList<GuiaPagtoCentroCusto> centrosNovos = (ArrayList<GuiaPagtoCentroCusto>) super.findByOthersFields(
                        gcc,
                        trxx,
                        usuario,
                        where,
                        null, null );

                // copia os centro de custo da competência anterior
                for (GuiaPagtoCentroCusto cc : centrosNovos)
                {
                    // Each copy is moved to the target employee and given a new id from getGen in
                    // trxx before insert.
                    cc.setIdGuiaPagtoFuncionario( fun.getIdGuiaPagtoFuncionario() );
                    cc.setIdGuiaPagtoCentroCusto( super.getGen( cc, trxx ) );
                    cc.setDadosBasicos( usuario, true );
                    trxx.insert( cc, usuario );
                }
            }

            // finaliza a transação
            trxx.commitTransaction();
        }
        catch (Exception e)
        {
            // Any failure rolls back every center copied so far and is rethrown as
            // GenericException.
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                trxx.closeConnection();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }
        }
    }

    /**
     * Copies to fun the cost centers of the same employee in the newest earlier competence of
     * guia's org. When that competence exists but has no matching employee, nothing is copied and
     * no error is raised.
     */
    @Override
    public void copiarRateioMesAnterior( GuiaPagtoCompetencia guia, GuiaPagtoFuncionario fun, Usuario usuario )
            throws GenericException, RemoteException
    {
        // 1 - recuperar competencia do mês anterior
        GuiaPagtoCompetencia guiaAnterior = new GuiaPagtoCompetencia();
        // Both sides are built as year-mes-01 dates, so mes 3 is compared as the first day of
        // month 3; ordering by ano and mes descending with a limit of 1 keeps the newest earlier
        // competence.
        String where = " date(concat(gcom.ano,'-',gcom.mes,'-01')) < date('"
                + guia.getAno()
                + "-"
                + guia.getMes()
                + "-01') "
                + "\tand gcom.id_org = " + guia.getId_org();

        ArrayList<GuiaPagtoCompetencia> guias = (ArrayList<GuiaPagtoCompetencia>) findByOthersFields( guiaAnterior, usuario,
                where, " gcom.ano desc, gcom.mes desc ", 1 );

        // 2 - se não foi encontrado imprima um erro
        if (guias.size() == 0)
            throw new GenericException( "Nenhuma guia de pagto encontrada anterior a competência informada" );

        // 3 - recuperar guia anterior
        guiaAnterior = guias.get( 0 );

        // 4 - procure o funcionario referencia
        GuiaPagtoFuncionario funAnterior = new GuiaPagtoFuncionario();
        // The previous employee row is matched by competence, idFuncionario and codigo folha, so
        // an employee with several payroll codes is matched per code.
        funAnterior.setIdGuiaPagtoCompetencia( guiaAnterior.getIdGuiaPagtoCompetencia() );
        funAnterior.setIdFuncionario( fun.getIdFuncionario() );
        funAnterior.setCodigoFolha( fun.getCodigoFolha() != null ? fun.getCodigoFolha() : null );
        funAnterior = findByPrimaryKey( funAnterior, usuario );

        // 5 - caso tenha sido encontrado, recuperer suas referencias e adiciona
        if (funAnterior != null)
        {
            // 6 - recupera todos os centro de custo
            GuiaPagtoCentroCusto fcca = new GuiaPagtoCentroCusto();
            fcca.setIdGuiaPagtoFuncionario( funAnterior.getIdGuiaPagtoFuncionario() );
            // Every center of the previous row is inserted for fun, ids cleared first, without
            // checking which centers fun already has.
            ArrayList<GuiaPagtoCentroCusto> ccs = (ArrayList<GuiaPagtoCentroCusto>) findByOthersFields( fcca, usuario );

            // 7 - copia os centro de custo da competência anterior
            for (GuiaPagtoCentroCusto cc : ccs)
            {
                cc.setIdGuiaPagtoCentroCusto( null );
                cc.setIdGuiaPagtoFuncionario( fun.getIdGuiaPagtoFuncionario() );
                cc.setDadosBasicos( usuario, true );
                insert( cc, usuario );

            }
        }
    }

    /**
     * Cancels billing of one tipo in a competence: it finds the shared link and the individual
     * links and refuses when an active linked Transacao is not ABERTO. It then cancels each
     * Transacao through TransacaoManager.cancelarTransacao and deletes the link rows in one
     * transaction. All checks run before that transaction opens, and faturado on the competence is
     * not changed here.
     */
    @Override
    public void cancelarFaturamentoGuiaPagto( GuiaPagtoCompetencia guiaCompetencia, GuiaPagtoTipo tipo, Usuario usuario )
            throws GenericException, RemoteException
    {
        // 1 - Verificar se os Parâmetros esta contendo as devidas informações
        if (guiaCompetencia == null || tipo == null || guiaCompetencia.getIdGuiaPagtoCompetencia() == null
                || tipo.getIdGuiaPagtoTipo() == null)
        {
            throw new GenericException( "Erro ao faturar guia de pagamento" );
        }

        // 2 - Procurar a transação vinculada a esta guia
        GuiaPagtoTransacao gt = new GuiaPagtoTransacao();
        gt.setIdGuiaPagtoCompetencia( guiaCompetencia.getIdGuiaPagtoCompetencia() );
        gt.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
        // The shared link is read by competence and tipo key; the individual links by tipo and
        // competence, possibly several.
        gt = findByPrimaryKey( gt, usuario );

        GuiaPagtoTransacaoIndividual gti = new GuiaPagtoTransacaoIndividual();
        gti.setIdGuiaPagtoTipo( tipo.getIdGuiaPagtoTipo() );
        gti.set_idGuiaPagtoCompetencia( guiaCompetencia.getIdGuiaPagtoCompetencia() );
        ArrayList<GuiaPagtoTransacaoIndividual> gtis = (ArrayList<GuiaPagtoTransacaoIndividual>) findByOthersFields( gti,
                usuario );

        // 3 - Verificar se há transações associadas a esta guia
        if (gt == null && gtis.isEmpty())
            throw new GenericException( "Não foi econtrado Transações desta Guia de pagamento para esta Competência" );

        // 3.1 - Verificar se a transação ativa não está em aberto
        if (gt != null && Transacao.ATIVO.equals( gt.get_status() ) && !Transacao.ABERTO.equals( gt.get_situacao() ))
            throw new GenericException( "Não é possivel cancelar o faturamento, pois a transação não está em ABERTO" );

        // Every individual link is checked the same way, so one active Transacao outside ABERTO
        // blocks the whole cancellation.
        for (GuiaPagtoTransacaoIndividual indv : gtis)
        {
            if (Transacao.ATIVO.equals( indv.get_status() ) && !Transacao.ABERTO.equals( indv.get_situacao() ))
                throw new GenericException( "Não é possivel cancelar o faturamento, pois a transação não está em ABERTO" );
        }

        Transaction trxx = DataModulo.newTransaction();
        try
        {
            trxx.startTransaction();

            // instacia o gerenciador de transação
            TransacaoManager tm = ObjectManagerServerCache
                    .getInstance()
                    .getInstance( TransacaoManager.class );

            // The shared link takes precedence: when it exists only its Transacao is cancelled and
            // only it is deleted, and individual links are left untouched.
            if (gt != null)
            {
                // recuera a transação
                Transacao tr = new Transacao();
                tr.setIdTransacao( gt.getIdTransacao() );

                // The Transacao is read by id; when it is not found the link is still deleted.
                tr = tm.findByPrimaryKey( tr, usuario );

                // desabilita a transação
                if (tr != null)
                    tm.cancelarTransacao( tr, "Cancelamento de Guia de Pagameto (GuiaPagtoTrasacao)", true,
                            usuario, trxx );

                // elimina a guia de transação
                trxx.delete( gt, usuario );
            }
            else
            {
                if (!gtis.isEmpty())
                {
                    // The linked transaction ids are joined by commafyIds into an IN list, and
                    // each Transacao found is cancelled with a reason naming the individual link
                    // table.
                    String idsTransacao = StringUtil.commafyIds( gtis, "idTransacao" );
                    ArrayList<Transacao> trs = (ArrayList<Transacao>) super.findByOthersFields(
                            new Transacao(),
                            usuario,
                            " t.id_transacao in ( " + idsTransacao + ") ", null, null );

                    // desabilita a transação
                    for (Transacao tran : trs)
                        tm.cancelarTransacao( tran,
                                "Cancelamento de Guia de Pagameto (GuiaPagtoTrasacaoIndividual)",
                                true, usuario, trxx );
                }

                // elimina a guia de transação
                super.deleteAll( gtis, usuario, trxx );
            }

            // finaliza a transação
            trxx.commitTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                trxx.closeConnection();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }
        }
    }

    /**
     * Resets faturado to 0 only when it is 1, after checking that no active individual Transacao
     * of this competence is outside ABERTO. It neither cancels those transactions nor deletes
     * their links, and any other faturado value returns at once.
     */
    @Override
    public void cancelarFaturamentoGuiaPagtoIndividual( GuiaPagtoCompetencia guiaCompetencia, Usuario usuario )
            throws GenericException, RemoteException
    {
        if (!Validate.eq( guiaCompetencia.getFaturado(), 1 ))
            return;

        GuiaPagtoTransacaoIndividual gt = new GuiaPagtoTransacaoIndividual();
        gt.set_idGuiaPagtoCompetencia( guiaCompetencia.getIdGuiaPagtoCompetencia() );
        ArrayList<GuiaPagtoTransacaoIndividual> trans = (ArrayList<GuiaPagtoTransacaoIndividual>) findByOthersFields( gt, usuario );

        for (GuiaPagtoTransacaoIndividual ind : trans)
        {
            // The error names the employee whose Transacao blocks the reset.
            if (Transacao.ATIVO.equals( ind.get_status() ) && !Transacao.ABERTO.equals( ind.get_situacao() ))
                throw new GenericException( "Não é possivel cancelar o faturamento, pois a transação não está em ABERTO."
                        + "\nFuncionário: " + ind.get_nome() );
        }

        guiaCompetencia.setFaturado( 0 );
        guiaCompetencia.setDadosBasicos( usuario, false );
        // The update uses the inherited update without a Transaction object.
        update( guiaCompetencia, usuario );

    }

    /**
     * Always inserts: a fresh id from getGen in trxx, creation data and the user's org, committed
     * at once in a transaction of its own, so calling it twice stores two rows.
     */
    @Override
    public void salvarFolhaFuncionario( FolhaFuncionario fun, Usuario usuario ) throws GenericException, RemoteException
    {
        Transaction trxx = DataModulo.newTransaction();
        try
        {
            trxx.startTransaction();
            fun.setIdFolhaFuncionario( super.getGen( fun, trxx ) );
            fun.setDadosBasicos( usuario, true );
            fun.setId_org( usuario.getId_org() );
            trxx.insert( fun, usuario );
            trxx.commitTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                trxx.closeConnection();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }

        }
    }

    /**
     * Same as salvarFolhaFuncionario for one FolhaItem: new id, creation data, user's org and an
     * immediate commit.
     */
    @Override
    public void salvarFolhaItem( FolhaItem item, Usuario usuario ) throws GenericException, RemoteException
    {
        Transaction trxx = DataModulo.newTransaction();
        try
        {
            trxx.startTransaction();
            item.setIdFolhaItem( super.getGen( item, trxx ) );
            item.setDadosBasicos( usuario, true );
            item.setId_org( usuario.getId_org() );
            trxx.insert( item, usuario );
            trxx.commitTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                trxx.closeConnection();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }

        }
    }

    /**
     * Inserts every employee in one transaction, so a failure on any row rolls back those already
     * inserted. Ids come from the getGen overload without the transaction and overwrite any id
     * already set.
     */
    @Override
    public void salvarGuiaPagtoFuncionarios( ArrayList<GuiaPagtoFuncionario> funcs, Usuario usuario )
            throws GenericException, RemoteException
    {
        Transaction trxx = DataModulo.newTransaction();
        try
        {
            trxx.startTransaction();
            for (GuiaPagtoFuncionario fun : funcs)
            {
                fun.setIdGuiaPagtoFuncionario( super.getGen( fun ) );
                fun.setDadosBasicos( usuario, true );
                fun.setId_org( usuario.getId_org() );
                trxx.insert( fun, usuario );
            }
            trxx.commitTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                trxx.closeConnection();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }

        }
    }

    /**
     * Same as salvarGuiaPagtoFuncionarios for GuiaPagtoItem rows.
     */
    @Override
    public void salvarGuiaPagtoItens( ArrayList<GuiaPagtoItem> itens, Usuario usuario ) throws GenericException,
            RemoteException
    {
        Transaction trxx = DataModulo.newTransaction();
        try
        {
            trxx.startTransaction();
            for (GuiaPagtoItem it : itens)
            {
                it.setIdGuiaPagtoItem( super.getGen( it ) );
                it.setDadosBasicos( usuario, true );
                it.setId_org( usuario.getId_org() );
                trxx.insert( it, usuario );
            }
            trxx.commitTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                trxx.closeConnection();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }

        }
    }

    /**
     * Imports payroll data in two passes inside one transaction. First each FolhaFuncionario is
     * resolved to a Funcionario by numero de folha, falling back to a vinculo empregaticio by
     * codigo folha, and a GuiaPagtoFuncionario is created or reused with its id written back into
     * the FolhaFuncionario. Then each FolhaItem becomes one GuiaPagtoItem per matching plan,
     * inserted or updated. Problems are collected into a report returned after commit; null means
     * none.
     */
    @Override
    public String salvarImportacao( ArrayList<FolhaFuncionario> folhaFuncionarios, ArrayList<FolhaItem> folhaItens,
            Usuario usuario ) throws GenericException, RemoteException
    {
        // Three report sections filled during the loops, and a flag telling whether any entry was
        // recorded.
        Transaction trxx = DataModulo.newTransaction();
        String stringFuncionarios = "";
        String stringItens = "";
        String itensFuncionarios = "";
        boolean inconsistencia = false;
        try
        {
            trxx.startTransaction();

            // inicia uma iteração para perecorrer todos os funcionires
            for (FolhaFuncionario folhaFun : folhaFuncionarios)
            {
                GuiaPagtoFuncionario funSave = new GuiaPagtoFuncionario();

                // 1 - recupera o funcionário
                Funcionario fun = new Funcionario();
                fun.setNumeroFolha( folhaFun.getCodFuncionario() );
                // First lookup: Funcionario whose numero de folha equals the payroll employee
                // code, read without trxx.
                fun = super.findByPrimaryKey( fun, usuario );

                // 2 - caso não seja encontrado, procura pelo vínculo empregatício
                if (fun == null || fun.getIdFuncionario() == null)
                {
                    VinculoEmpregaticio ve = new VinculoEmpregaticio();
                    ve.setCodigoFolha( folhaFun.getCodFuncionario() );
                    ve = super.findByPrimaryKey( ve, usuario );

                    // 2.1 - caso nem ele nem o seu vinculo exista
                    if (ve == null || ve.getIdFuncionario() == null)
                    {
                        // formata uma mensagem para o usuário
                        stringFuncionarios = stringFuncionarios.equals( "" ) ? "FUNCIONÁRIOS QUE NÃO FORAM CONFIGURADOS:  \n\n" : stringFuncionarios;
                        // The heading is added with the first entry only. An employee resolved
                        // neither way gets no idGuiaPagtoFuncionario in this pass, so its items
                        // are skipped in the second loop.
                        stringFuncionarios += " "
                                + folhaFun.getCodFuncionario()
                                + " - "
                                + folhaFun.getNome() + "\n";

                        inconsistencia = true;
                        continue;
                    }

                    // 2.2 - recupera do vinculo as informações necessárias
                    fun = new Funcionario();
                    // Built from the vinculo: the employee id and, as numero de folha, the
                    // vinculo's codigo folha, which then becomes the guide row's codigo folha.
                    fun.setIdFuncionario( ve.getIdFuncionario() );
                    fun.setNumeroFolha( ve.getCodigoFolha() );
                }

                // inicia a composição do objeto para salvar
                funSave.setIdFuncionario( fun.getIdFuncionario() );
                // Employee, payroll code and competence are the values used to look for an
                // existing guide row just below, so a reimport into the same competence reuses
                // rows instead of adding new ones.
                funSave.setCodigoFolha( fun.getNumeroFolha() );
                funSave.setIdGuiaPagtoCompetencia( folhaFun.getIdGuiaPagtoCompetencia() );

                // 3 - percorre a busca para ver se o item já existe
                GuiaPagtoFuncionario funTest = super.findByPrimaryKey( funSave, trxx, usuario );

                // 4 - caso o item não exista
                if (funTest == null || funTest.getIdGuiaPagtoFuncionario() == null)
                {
                    // A new row gets its id from getGen without the transaction, plus creation
                    // data and the user's org.
                    funSave.setIdGuiaPagtoFuncionario( super.getGen( funSave ) );
                    funSave.setDadosBasicos( usuario, true );
                    funSave.setId_org( usuario.getId_org() );
                    trxx.insert( funSave, usuario );
                    // Either way the FolhaFuncionario keeps the guide row id, which the item loop
                    // finds by payroll code.
                    folhaFun.setIdGuiaPagtoFuncionario( funSave.getIdGuiaPagtoFuncionario() );
                }

                // 5 - caso o item exista
                else
                {
                    // seta o idGuiaPagtoFuncionario
                    folhaFun.setIdGuiaPagtoFuncionario( funTest.getIdGuiaPagtoFuncionario() );
                }
            }

            // inicia um iterador para percorrer todos os itens nas guias
            for (FolhaItem folhaItem : folhaItens)
            {
                // *. recupera o GuiaPagtoPlano
                GuiaPagtoPlano plano = new GuiaPagtoPlano();

                // checa se o item não está null ou em branco
                if (folhaItem.getCodItem() == null || folhaItem.getCodItem().isEmpty() || folhaItem.getCodFuncionario() == null
                        || folhaItem.getCodFuncionario().isEmpty())
                    continue;

                // procura o objeto de FolhaFuncionario
                Optional<FolhaFuncionario> optionalObj = folhaFuncionarios.stream().filter( f -> folhaItem.getCodFuncionario().equals( f.getCodFuncionario() )
                ).findFirst();

                // The first FolhaFuncionario with the same payroll code decides the employee;
                // items whose employee was not resolved in the first pass are skipped.
                int idGuiaPagtoFuncionario = 0;
                if (!optionalObj.isPresent() || optionalObj.get() == null || optionalObj.get().getIdGuiaPagtoFuncionario() == null)
                    continue;

                idGuiaPagtoFuncionario = optionalObj.get().getIdGuiaPagtoFuncionario();

                GuiaPagtoFuncionario funDpto = new GuiaPagtoFuncionario();
                funDpto.setIdGuiaPagtoFuncionario( idGuiaPagtoFuncionario );
                // The guide row is reread through trxx, the transaction that inserted new rows in
                // the first pass, to get its department type.
                funDpto = super.findByPrimaryKey( funDpto, trxx, usuario );

                // caso o funcionário da guia não seja encontrado passa para o proximo item
                if (funDpto == null || funDpto.getIdGuiaPagtoFuncionario() == null)
                    continue;

                // Plans are filtered by department type only when the employee has one.
                if (!Validate.isNullOrEmpty( funDpto.get_tipoDepartamento() ))
                    plano.setTipoDepartamento( funDpto.get_tipoDepartamento() );

                // recupera o plano
                plano.setCodFolha( folhaItem.getCodItem() );
                plano.setId_org( usuario.getId_org() );
                // Plans match by payroll event code, org and optional department type; one event
                // can match several plans, and each gets its own item.
                ArrayList<GuiaPagtoPlano> planos = (ArrayList<GuiaPagtoPlano>) findByOthersFields( plano, usuario );

                // Caso não encontrado planos com esses parametros avise ao usuário
                if (planos.isEmpty())
                {
                    // Events missing code, description or value are skipped without a report
                    // entry.
                    if (folhaItem.getCodItem() == null || folhaItem.getCodItem().isEmpty()
                            || folhaItem.getDescricao() == null || folhaItem.getDescricao().isEmpty()
                            || folhaItem.getValor() == null || folhaItem.getValor().isEmpty())
                        continue;

                    // An event already reported under the same code and description is not listed
                    // again.
                    if (stringItens.contains( folhaItem.getCodItem() + " - " + folhaItem.getDescricao() ))
                        continue;

                    inconsistencia = true;
                    // The plan is retried by code and org alone: if it exists the problem is the
                    // department type, reported with both types; if not, the event itself is
                    // unconfigured.
                    plano = new GuiaPagtoPlano();
                    plano.setCodFolha( folhaItem.getCodItem() );
                    plano.setId_org( usuario.getId_org() );
                    plano = super.findByPrimaryKey( plano, usuario );
                    if (plano != null && plano.getIdGuiaPagtoPlano() != null)
                    {
                        itensFuncionarios = itensFuncionarios.isEmpty() ? "Funcionarios com problemas de Tipo de departamento:\n\n" : itensFuncionarios;
                        itensFuncionarios +=
                                "Nome: " + optionalObj.get().getNome() + "\n"
                                        + "Cód. Folha: " + plano.getCodFolha() + "\n"
                                        + "Tipo de departamento do vínculo empregatício: " + funDpto.get_tipoDepartamento() + "\n"
                                        + "Tipo de departamento para a guia de pagamento: " + plano.getTipoDepartamento()
                                        + "\n\n";
                        continue;
                    }

                    // formata uma mensagem para o usuário
                    stringItens = stringItens.equals( "" ) ? "EVENTOS QUE NÃO FORAM CONFIGURADOS: \n\n" : stringItens;
                    // Heading added with the first unconfigured event.
                    stringItens += " "
                            + folhaItem.getCodItem() + " - "
                            + folhaItem.getDescricao() + "\n";

                    continue;
                }

                for (GuiaPagtoPlano pgto : planos)
                {
                    // monta o item da guia
                    GuiaPagtoItem itemSave = new GuiaPagtoItem();
                    // Employee and plan are the values the item is looked up by, so a reimport
                    // updates the stored value instead of adding a second item.
                    itemSave.setIdGuiaPagtoFuncionario( idGuiaPagtoFuncionario );
                    itemSave.setIdGuiaPagtoPlano( pgto.getIdGuiaPagtoPlano() );

                    // percorre todos os itens para encontrar se o item ja foi
                    // inserido
                    GuiaPagtoItem itemTest = super.findByPrimaryKey( itemSave, trxx, usuario );

                    // insere o valor
                    if (!Validate.isNullOrEmpty( folhaItem.getValor() ))
                    {
                        // converte o texto em número
                        Double valor = Double.parseDouble( (!folhaItem.getValor().replace( ".", "" ).replace( ",", "." ).equals( "" )) ? folhaItem.getValor().replace( ".", "" ).replace( ",", "." ) : "0" );

                        // Text with dots as thousands separators and a comma as decimal point is
                        // converted by dropping dots and turning the comma into a point: 1.234,56
                        // becomes 1234.56, and plans with negativo other than 0 store -1234.56.
                        // Text empty after removing dots parses as 0; text that still fails to
                        // parse ends the import with a rollback.
                        itemSave.setValor( (pgto.getNegativo() == 0) ? valor : valor * -1 );
                    }
                    else
                    {
                        // Null or empty value text stores 0.00.
                        itemSave.setValor( 0.00 );
                    }

                    // seta o dado básicos
                    itemSave.setDadosBasicos( usuario, true );
                    // Creation data is set even when the item ends up updated.
                    itemSave.setId_org( usuario.getId_org() );

                    // inclui ou atualiza o item
                    if (itemTest == null || itemTest.getIdGuiaPagtoItem() == null)
                    {
                        // gera o id do item
                        itemSave.setIdGuiaPagtoItem( super.getGen( itemSave ) );

                        // inseri o item na gui de pagamento
                        trxx.insert( itemSave, usuario );
                    }
                    else
                    {
                        // seta o id para uma atualização
                        itemSave.setIdGuiaPagtoItem( itemTest.getIdGuiaPagtoItem() );

                        // atualiza o item na guia de pagamento
                        trxx.update( itemSave, usuario );
                    }
                }
            }

            // se tudo der certo finaliza tudo
            trxx.commitTransaction();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e2)
            {
                e2.printStackTrace();
            }
            throw new GenericException( e );
        }
        finally
        {
            try
            {
                trxx.closeConnection();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new GenericException( e );
            }
        }

        // A separator is appended whenever the text built so far is not blank, in the order
        // unresolved employees, department mismatches, unconfigured events; with all three present
        // the result reads employees, separator, mismatches, separator, events.
        if (inconsistencia)
        {
            String inconsistencias;
            String separator = "\n-------------------------------------------------------------------------------------------- \n\n";
            inconsistencias = stringFuncionarios;
            if (!inconsistencias.trim().isEmpty()) inconsistencias += separator;
            inconsistencias += itensFuncionarios;
            if (!inconsistencias.trim().isEmpty()) inconsistencias += separator;
            inconsistencias += stringItens;
            return inconsistencias;
        }

        // null tells the caller that no inconsistency was recorded.
        return null;
    }

    /**
     * For each tipo matching the probe, sums the values of the competence's items on that tipo.
     * The user's org is set on both tipo and comp, changing the caller's objects, and items whose
     * gtipo status is INATIVO are left out of the query.
     */
    @Override
    public ArrayList<GuiaPagtoTipo> findTiposAndSoma( GuiaPagtoTipo tipo, GuiaPagtoCompetencia comp, Usuario usuario )
            throws GenericException, RemoteException
    {
        tipo.setId_org( usuario.getId_org() );
        comp.setId_org( usuario.getId_org() );

        ArrayList<GuiaPagtoTipo> tipos = (ArrayList<GuiaPagtoTipo>) super.findByOthersFields( tipo, usuario );

        for (GuiaPagtoTipo tp : tipos)
        {
            GuiaPagtoItem item = new GuiaPagtoItem();
            item.set_idGuiaPagtoCompetencia( comp.getIdGuiaPagtoCompetencia() );
            item.set_idGuiaPagtoTipo( tp.getIdGuiaPagtoTipo() );

            ArrayList<GuiaPagtoItem> itens = new ArrayList<>();

            String where = " gtipo.status not in ('INATIVO')";

            itens = (ArrayList<GuiaPagtoItem>) super.findByOthersFields( item, usuario, where, null, null );

            Double soma = 0.0;

            // Null values are skipped and the rest added as plain doubles without
            // FinanceiroUtil.soma; values 100.00, null and -20.00 give 80.00, and a tipo with no
            // items ends with 0.0.
            soma += itens.stream().filter( i -> i.getValor() != null ).mapToDouble( GuiaPagtoItem::getValor ).sum();

            tp.setSoma( soma );
        }
        return tipos;
    }
}
